/*
 * Fragment form of the same paged LuckInfo list, with the same request, paging and merge logic as
 * the activity but no header or route. initData only wires the list and the refresh listener; the
 * first page is requested from lazyLoadData. Refresh and load-more gestures and row taps behave as
 * in the activity. The refresh layout is looked up through the fragment's current view on each
 * response, so a response that arrives after the view is gone skips that step. newInstance creates
 * instances, and refreshLayout scrolls the list back to the top.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.main.adapter.LuckAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_layout_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class LuckFragment : MySupportFragment<IPresenter>(), OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    private val mData by lazy { mutableListOf<LuckInfo>() }
    private val mAdapter by lazy { LuckAdapter(mData) }
    /**
     * Page1 subclass that performs the request; isFirstPage, pageSize and finishLoad used below
     * belong to it.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val param = hashMapOf<String, Any>(
                    "pageNumber" to pageNumber,
                    "pageSize" to size,
                    "type" to 0
                )
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .luckList(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@LuckFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<LuckInfo>>(errorHandler) {

                        override fun onNext(luckInfos: List<LuckInfo>) {
                            // The first page replaces the rows; later pages append to them.
                            if (isFirstPage) {
                                mData.clear()
                            }
                            mData.addAll(luckInfos)
                            mAdapter.notifyDataSetChanged()
                            // view is null once the fragment's view is destroyed, so the layout is
                            // then left alone. The argument is true when fewer than pageSize rows
                            // arrived.
                            view?.apply { findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(luckInfos.size < pageSize) }
                            finishLoad(luckInfos.isNotEmpty())
                        }

                        // Resets the paging state and the refresh layout before errorHandler
                        // reports the failure.
                        override fun onError(t: Throwable) {
                            finishLoad(false)
                            view?.apply { findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false) }
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            finishLoad()
                        }
                    })
            }
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.common_layout_recycler, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
    }

    /**
     * The first request happens here rather than in initData, so it waits until the base class
     * calls lazyLoadData.
     */
    override fun lazyLoadData() {
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Rows with a null id are ignored when tapped.
        mData[position].id?.let { PageUtils.jumpLuck(activity, it) }
    }

    /**
     * Only smooth-scrolls the list to the first row; no data is reloaded.
     */
    fun refreshLayout() {
        recyclerView.smoothScrollToPosition(0)
    }

    companion object {
        /**
         * Creates an instance without putting any arguments in a bundle.
         */
        fun newInstance(): LuckFragment {
            return LuckFragment()
        }
    }
}
