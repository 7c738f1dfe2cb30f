/*
 * Shows a paged list of score records fetched from UserService. A Page1 subclass builds each
 * request from the page number and size, runs it on an IO thread and delivers results on the main
 * thread into mList, the list the adapter renders. The initial load and pull-to-refresh call
 * loadPage(true), and load-more calls loadPage(false). The subscriber clears the list on the first
 * page and otherwise appends, then reports the end state to both the refresh layout and the page.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.ScoreRecord
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.module.mine.adapter.IntegralRecordAdapter
import com.dralania.mokeng.widget.EmptyView
import com.jess.arms.mvp.IPresenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.mine_activity_reserve.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/mine/integral/record")
class MineIntegralRecordActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener {
    /**
     * The adapter is built on this same list instance, so every clear or addAll must be followed
     * by notifyDataSetChanged for the rows to update.
     */
    private val mList by lazy { mutableListOf<ScoreRecord>() }
    private val mAdapter by lazy { IntegralRecordAdapter(mList) }
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNo: Int, size: Int) {
                val map = hashMapOf<String, Any>(
                        "pageNumber" to pageNo
                        , "pageSize" to size
                )
                // map and subscribe come after observeOn, so mList is only touched on the main
                // thread, and bindToLifecycle stops the stream with the activity.
                repositoryManager
                        .obtainRetrofitService(UserService::class.java)
                        .scoreRecord(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@MineIntegralRecordActivity))
                        .subscribe(object : ErrorHandleSubscriber<List<ScoreRecord>>(errorHandler) {
                            override fun onNext(t: List<ScoreRecord>) {
                                // Clearing only on the first page lets a refresh replace old rows
                                // while later pages add to them.
                                if (isFirstPage()) mList.clear()
                                mList.addAll(t)
                                mAdapter.notifyDataSetChanged()
                                // A short page means there is nothing more to load
                                swipeRefresh?.hideLoading(t.size < pageSize)
                                // With pageSize 20, a reply of 7 rows calls hideLoading(true) and
                                // finishLoad(true), while an empty reply calls hideLoading(true)
                                // and finishLoad(false).
                                finishLoad(t.isNotEmpty())
                            }

                            override fun onComplete() {
                                super.onComplete()
                                finishLoad()
                            }

                            // The page and layout states are reset before super.onError passes the
                            // throwable to errorHandler.
                            override fun onError(t: Throwable) {
                                finishLoad(false)
                                swipeRefresh?.hideLoading(false)
                                super.onError(t)
                            }
                        })
            }
        }.apply {
            // This size is sent as pageSize and is also the short-page threshold checked in
            // onNext.
            setPageSize(20)
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.mine_activity_reserve

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.integral_record)
        header_left.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.emptyView = EmptyView(activity).apply { setImage(R.mipmap.ic_default_order_form) }
        // The listener is registered before the first load, so later gestures reach onRefresh and
        // onLoadMore.
        swipeRefresh.setOnRefreshLoadMoreListener(this)

        page.loadPage(true)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }
}
