/*
 * Shows a paged list of RechargeRecord entries fetched through UserService.oqRecord, with
 * pull-to-refresh and load-more. A lazily created Page1 object issues each request and, on the
 * main thread, writes the results into mData before notifying the adapter. initData binds the
 * adapter and starts the first load with loadPage(true); onRefresh repeats that, while onLoadMore
 * calls loadPage(false). The adapter and the subscriber share mData, so rows change only through
 * that list.
 */
package com.dralania.mokeng.module.mine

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
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.mine.adapter.LuckyRecordAdapter1
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/mine/lucky/record1")
class MineLuckyRecordActivity1 : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener {

    /**
     * The adapter is built on this same list instance, so the subscriber's changes reach the
     * adapter once it is notified.
     */
    private val mData: MutableList<RechargeRecord> by lazy { mutableListOf<RechargeRecord>() }
    private val mAdapter by lazy { LuckyRecordAdapter1(mData) }
    private val page: IPage by lazy {
        object : Page1() {
            /**
             * Request parameters come from the page number and limit that Page1 passes in.
             */
            override fun load(pageNumber: Int, limit: Int) {
                val map = hashMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = limit
                // The call runs on the io scheduler, but results arrive on the main thread because
                // they touch views, and the subscription is bound to this activity's lifecycle.
                repositoryManager.obtainRetrofitService(UserService::class.java)
                    .oqRecord(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { t -> t.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@MineLuckyRecordActivity1))
                    .subscribe(object : ErrorHandleSubscriber<List<RechargeRecord>>(errorHandler) {
                        override fun onNext(records: List<RechargeRecord>) {
                            // Clearing on the first page makes a refresh replace the old rows
                            // instead of appending duplicates.
                            if (isFirstPage) mData.clear()
                            mData.addAll(records)
                            mAdapter.notifyInserted(records.size)
                            // A short page yields true here, e.g. 7 records with a pageSize of 10.
                            swipeRefresh?.hideLoading(records.size < pageSize)
                            page.finishLoad(records.isNotEmpty())
                        }

                        // The loading state is reset before the base handler reports the error.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.common_activity_recycler
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "抽奖记录"
        header_left.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        val emptyView = EmptyView(activity)
        emptyView.setImage(R.mipmap.ic_default_order_form)
        emptyView.setMsg(getString(R.string.no_content))
        mAdapter.emptyView = emptyView
        // This activity is the listener, so swipe gestures reach onRefresh and onLoadMore below.
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        // The initial load is requested as a first page, the same call a refresh makes.
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }
}
