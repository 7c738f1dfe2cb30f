/*
 * Shows the bid records of one auction as a list with pull-to-refresh and load-more. initData sets
 * up the header, recycler view and refresh layout, sets a page size of 20 and requests the first
 * page. The anonymous Page1 builds the request, calls ProductService on an IO thread and handles
 * the results on the main thread. Results are written into mList, the list handed to the adapter,
 * and the adapter is then notified so the rows redraw.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.auction.adapter.AuctionRecordAdapter
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import com.jess.arms.mvp.IPresenter

@Route(path = "/PAGE/auction/record")
class AuctionRecordActivity : MySupportActivity<IPresenter>() {
    /**
     * Passed to the adapter's constructor; onNext changes it in place and then notifies the
     * adapter.
     */
    private val mList: MutableList<AuctionRecord> by lazy { mutableListOf<AuctionRecord>() }
    private val mAdapter: AuctionRecordAdapter by lazy { AuctionRecordAdapter(mList) }

    /**
     * lateinit and read only inside load, so it must be assigned before the first page request or
     * that access throws.
     */
    @Autowired(name = "KEY_ID")
    lateinit var auctionId: String

    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                // pageNumber and pageSize come from the paging helper; targetId limits the query
                // to this auction.
                val params = mutableMapOf<String, Any>()
                params["pageNumber"] = pageNumber
                params["pageSize"] = size
                params["targetId"] = auctionId
                // Fetches on Schedulers.io and observes on the main thread, so onNext can touch
                // views and mList; the lifecycle binding ties the subscription to this activity.
                repositoryManager
                    .obtainRetrofitService(ProductService::class.java)
                    .auctionRecord(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { t -> t.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@AuctionRecordActivity as Lifecycleable))
                    .subscribe(object : ErrorHandleSubscriber<List<AuctionRecord>>(errorHandler) {
                        override fun onNext(records: List<AuctionRecord>) {
                            // A first-page result replaces the list and later pages append. With a
                            // page size of 20, a refresh returning 20 records leaves 20 rows, and
                            // a following load-more returning 7 makes 27.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(records)
                            mAdapter.notifyDataSetChanged()
                            // A short page means there is nothing more to load
                            findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(records.size < pageSize)
                            // Passes whether this page held any records.
                            page.finishLoad(records.isNotEmpty())
                        }

                        // Ends the paging state and the refresh indicator before the base handler
                        // reports the error.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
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
        findViewById<FontTextView>(R.id.header_title).text =
            getString(R.string.auction_record)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener{
            finish()
        }

        // The layout manager is set before the adapter is bound to the same recycler view.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // false continues paging; onNext then appends the results rather than clearing.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page.loadPage(false)
                }

                // true restarts from the first page, so onNext clears the old rows first.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page.loadPage(true)
                }
            })
        // Set before the first loadPage, so the first request and the short-page check in onNext
        // both use 20.
        page.pageSize = 20
        page.loadPage(true)
    }
}
