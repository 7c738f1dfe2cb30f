/*
 * Shows a paged list of TaskCoinRecord entries fetched from CommonService.coinRecordList, with
 * pull-to-refresh and load-more. initData wires the header, list and refresh listener, then asks
 * the lazily built page object for the first page. Refresh and load-more both go through that same
 * page object. Every response lands in the shared mList, which the adapter renders, and the page's
 * isFirstPage flag decides whether results replace or extend the list.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.TaskCoinRecord
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.mine.adapter.TaskRecordAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Mine_Task_Record)
class TaskRecordActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener {

    private val mList: MutableList<TaskCoinRecord> by lazy { ArrayList<TaskCoinRecord>() }
    /**
     * Built over mList; onNext changes that list and then calls notifyDataSetChanged so the rows
     * catch up.
     */
    private val mAdapter: TaskRecordAdapter by lazy { TaskRecordAdapter(mList) }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.moc_coin_record)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        (findViewById<RecyclerView>(R.id.recyclerView)).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter.emptyView = EmptyView(activity).apply { setImage(R.mipmap.ic_default_order_form) }
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        // The initial load passes true, the same argument onRefresh uses, while onLoadMore passes
        // false.
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    private val page: IPage by lazy {
        object : Page1() {
            /**
             * Sends pageNumber and pageSize as a request map, unwraps the response's result field
             * before onNext, and ties the chain to the activity lifecycle.
             */
            override fun load(pageNumber: Int, perPage: Int) {
                val map = hashMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = perPage
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                        .coinRecordList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@TaskRecordActivity))
                        .subscribe(object : ErrorHandleSubscriber<List<TaskCoinRecord>>(errorHandler) {
                            override fun onNext(records: List<TaskCoinRecord>) {
                                // On the first page the old rows are dropped, so a refresh
                                // replaces the list instead of appending duplicates after it.
                                if (isFirstPage) {
                                    mList.clear()
                                }
                                mList.addAll(records)
                                mAdapter.notifyDataSetChanged()
                                // The second argument is true when fewer records came back than
                                // pageSize, e.g. 7 records with a pageSize of 10, and false for a
                                // full page of 10.
                                findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.run { hideLoading(this, records.size < pageSize) }
                                // Reports whether this page had any records; an empty page passes
                                // false.
                                page.finishLoad(records.isNotEmpty())
                            }

                            // finishLoad(false) and hideLoading run before super.onError, so the
                            // paging state and refresh indicator are settled before the error
                            // handler runs.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.run { hideLoading(this, false) }
                                super.onError(t)
                            }

                            override fun onComplete() {
                                super.onComplete()
                                // Runs after onNext has already called finishLoad with a value, so
                                // a successful page reaches finishLoad twice.
                                page.finishLoad()
                            }
                        })
            }
        }
    }

    public override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.common_activity_recycler
    }
}
