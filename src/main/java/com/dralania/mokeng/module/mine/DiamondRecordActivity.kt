/*
 * Shows the diamond records in a pull-to-refresh RecyclerView, fetching them page by page from
 * UserService.diamondRecord. Refresh and load-more gestures both go through the lazily built page
 * object, which calls load with a page number and size. Each response is appended to mData, which
 * is cleared first on the first page, and the adapter is told how many rows were added. initData
 * binds the adapter and registers this activity as the refresh listener before it requests the
 * first page.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.dralania.mokeng.module.mine.adapter.DiamondRecordAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/mine/diamond/record")
class DiamondRecordActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener {

    /**
     * Supplies the shared recycler layout; initData looks up header_title, header_left,
     * recyclerView and swipeRefresh in it.
     */
    override fun initView(savedInstanceState: Bundle?) = R.layout.common_activity_recycler

    /**
     * Backing list handed to the adapter: onNext in load clears it on the first page and appends
     * every batch.
     */
    val mData:MutableList<RechargeRecord> by lazy { mutableListOf<RechargeRecord>() }

    val mAdapter:DiamondRecordAdapter by lazy { DiamondRecordAdapter(mData) }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text =getString(R.string.detail2)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        // The adapter shows this view in place of rows when the list is empty.
        val emptyView = EmptyView(activity)
        emptyView.setMsg("无使用记录")
        mAdapter.setEmptyView(emptyView)

        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        // Requests the first page once the views and listener are set, so the screen fills without
        // a pull gesture.
        page.loadPage(true)
    }



    val page: IPage by lazy {
        object : Page1() {
            /**
             * Sends the page number and size as query fields, fetches on the io scheduler and
             * delivers on the main thread. Each response is unwrapped to its result list, and the
             * subscription is bound to this activity's lifecycle.
             */
            override fun load(pageNumber: Int, size: Int) {
                val map: MutableMap<String, Any> = HashMap()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                repositoryManager.obtainRetrofitService(UserService::class.java)
                    .diamondRecord(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@DiamondRecordActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<RechargeRecord>>(errorHandler) {
                        override fun onNext(records: List<RechargeRecord>) {
                            // Dropping old rows on the first page makes a refresh replace the list
                            // instead of appending to it.
                            if (isFirstPage()) mData.clear()
                            mData.addAll(records)
                            mAdapter.notifyInserted(records.size)
                           // Passes true when the batch is shorter than a page: with pageSize 10,
                           // a batch of 4 records passes true and a batch of 10 passes false.
                           findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(records.size< pageSize)
                            // A non-empty batch is reported as a successful load and an empty
                            // batch as unsuccessful.
                            page.finishLoad(records.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // On failure the page and the refresh layout are both given false
                            // before super hands the error to errorHandler.
                            page.finishLoad(false)
                            findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // Runs after onNext on a successful request, so finishLoad is called a
                            // second time, now with no argument.
                            page.finishLoad()
                        }

                    })
            }
        }
    }

    /**
     * Load-more asks for the next page with false, while onRefresh restarts from the first page
     * with true.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

}
