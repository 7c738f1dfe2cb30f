/*
 * Shows a paged list of recharge records with pull-to-refresh and load-more, fetching each page
 * from the user service over Rx. A Page1 object supplies the page number and size to load. Replies
 * are merged into mData, which the adapter wraps. Each reply or error ends loading on both the
 * refresh layout and the page object.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.RechargeRecord
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.main.adapter.RechargeRecordAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/base/recharge/record")
class RechargeRecordActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener {
    /**
     * Shared backing list: the adapter is built over this same instance, so onNext edits it in
     * place and then notifies the adapter.
     */
    private val mData by lazy { mutableListOf<RechargeRecord>() }
    private val mAdapter by lazy {
        RechargeRecordAdapter(mData)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.common_activity_recycler
    }


    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "钻石使用记录"
        header_left.setOnClickListener {
            finish()
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        // The adapter shows this when mData is empty, for example when the first page returns no
        // rows.
        mAdapter.emptyView = EmptyView(activity).apply {
            setMsg("无使用记录")
        }

        // The activity takes both refresh and load-more callbacks, and the initial load uses the
        // same fresh-page path as a pull refresh.
        swipeRefresh.setOnRefreshLoadMoreListener(this@RechargeRecordActivity)
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                // The request runs on the io scheduler and delivers on the main thread. The
                // wrapper's result list is then unwrapped, and the subscription is tied to this
                // activity's lifecycle.
                repositoryManager.obtainRetrofitService(UserService::class.java)
                    .rechargeRecord(hashMapOf("pageNumber" to pageNumber, "pageSize" to size))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@RechargeRecordActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<RechargeRecord>>(errorHandler) {
                        override fun onNext(list: List<RechargeRecord>) {
                            // Only a first-page reply replaces the list and later pages append, so
                            // a refresh drops rows from earlier pages.
                            if (isFirstPage()) {
                                mData.clear()
                            }
                            mData.addAll(list)
                            mAdapter.notifyDataSetChanged()
                            // compared against the page's own pageSize field
                            swipeRefresh?.hideLoading(list.size < pageSize)
                            // The flag passed to hideLoading above is true when the reply is
                            // shorter than pageSize: with a size of 20, 7 rows passes true and 20
                            // rows passes false. An empty reply passes false here.
                            page.finishLoad(list.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // The page and the refresh layout are reset before the base handler
                            // receives the throwable.
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // Rx calls this after the onNext reply, so finishLoad runs a second
                            // time, now with no argument.
                            page.finishLoad()
                        }
                    })
            }
        }
    }

}
