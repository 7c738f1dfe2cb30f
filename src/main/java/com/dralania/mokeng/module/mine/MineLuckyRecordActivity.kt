/*
 * Shows a user's box-opening records as a paged three-column grid, with pull-to-refresh and
 * load-more on the same list. Each load goes through the Page1 override, which asks
 * UserService.oqRecord for one page keyed by the routed id and delivers the result on the main
 * thread, bound to the activity's lifecycle. Results land in mData, the list the adapter was built
 * on, so the adapter is told only how many rows arrived.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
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
import com.dralania.mokeng.module.mine.adapter.LuckyRecordAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/mine/lucky/record")
class MineLuckyRecordActivity : MySupportActivity<IPresenter>(),
    OnRefreshLoadMoreListener {
    /**
     * Shared by reference with mAdapter; the code clears it and appends to it in place rather than
     * replacing it.
     */
    val mData: MutableList<RechargeRecord> by lazy { mutableListOf<RechargeRecord>() }
    val mAdapter: LuckyRecordAdapter by lazy {
        LuckyRecordAdapter(mData)
    }
    val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                // Reads the lateinit id, so id must be set before the first load in initData, or
                // this read throws.
                map["userId"] = id
                repositoryManager.obtainRetrofitService(UserService::class.java).oqRecord(map)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }.compose(RxLifecycleUtils.bindToLifecycle(this@MineLuckyRecordActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<RechargeRecord>>(errorHandler) {
                        override fun onNext(data: List<RechargeRecord>) {
                            // On the first page the old rows are dropped, so a refresh replaces
                            // the list while load-more appends to it.
                            if (isFirstPage())
                                mData.clear()
                            mData.addAll(data)
                            mAdapter.notifyInserted(data.size)
                            // Passes true when the page came back short: with pageSize 10, 4
                            // records give true and 10 records give false.
                            swipeRefresh?.hideLoading(data.size < pageSize)
                            page.finishLoad(data.isNotEmpty())
                        }

                        // A failed request reports no new data to both the pager and the refresh
                        // layout before the default error handling runs.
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

    @Autowired(name = "KEY_ID")
    lateinit var id: String
    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "开盒记录"
        header_left.setOnClickListener { finish() }
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        // The adapter is bound and given its empty view before loadPage(true), so the first result
        // has a view to render into.
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.emptyView = EmptyView(activity).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(getString(R.string.no_content))
        }
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        page.loadPage(true)
    }

    /**
     * Load-more asks for the next page without clearing, while refresh restarts from the first
     * page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.common_activity_recycler
}
