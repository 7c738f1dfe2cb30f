/*
 * Shows a paged, pull-to-refresh list of reservations fetched through CommonService.reserveList,
 * and opens the matching page when one is tapped. A lazily built Page1 object does the loading:
 * lazyLoadData and onRefresh request the first page, onLoadMore the next one. Its subscriber
 * writes each result into mList, the same list mAdapter displays. Tapping an item navigates, then
 * sends a read request whose outcome is discarded.
 */
package com.dralania.mokeng.module.product.fragment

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
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.product.adapter.ReserveAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.newproto_fragment_reserve.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class ReserveListFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener {

    /**
     * The adapter is built over this same list, so loaded pages are added here and then reported
     * to the adapter.
     */
    private val mList by lazy { ArrayList<ReserveInfo>() }

    private val mAdapter by lazy { ReserveAdapter(mList) }

    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                // The paging values come from Page1; the type filter is always 1 for this list.
                val params = hashMapOf<String, Any>("pageNumber" to pageNumber, "pageSize" to size, "type" to 1)

                // Network work runs on the io scheduler, results arrive on the main thread, and
                // the subscription is tied to this fragment's lifecycle.
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .reserveList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@ReserveListFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<ReserveInfo>>(errorHandler) {
                        override fun onNext(reserveInfos: List<ReserveInfo>) {
                            // A first-page load replaces the list contents, while later pages are
                            // appended.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(reserveInfos)
                            mAdapter.notifyInserted(reserveInfos.size)
                            // The flag is true when the page came back short, for example 7 items
                            // when pageSize is 10.
                            swipeRefresh?.hideLoading(reserveInfos.size < pageSize)
                            // An empty page reports that no data arrived.
                            finishLoad(reserveInfos.isNotEmpty())
                        }

                        // On failure the load is finished as having no data, and the error is then
                        // passed on to errorHandler.
                        override fun onError(t: Throwable) {
                            finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        // finishLoad is also called here without an argument, after onNext has
                        // already called it with one.
                        override fun onComplete() {
                            super.onComplete()
                            finishLoad()
                        }
                    })

            }
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.newproto_fragment_reserve, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)

        // The !! throws if the fragment has no activity at this point.
        val emptyView = EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
        }
        mAdapter.emptyView = emptyView

        mAdapter.onItemClickListener = this

        swipeRefresh.setOnRefreshLoadMoreListener(this)
    }

    override fun lazyLoadData() {
        page.loadPage(true)
    }

    // Marks the reservation as read; failures are ignored
    private fun read(reserveId: String) {
        repositoryManager.obtainRetrofitService(CommonService::class.java).reserveRead(reserveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
            .subscribe(object : ErrorHandleSubscriber<Boolean>(errorHandler) {
                override fun onNext(bool: Boolean) {
                }

                override fun onError(t: Throwable) {
                }
            })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Positions that hold no ReserveInfo are ignored.
        val item = adapter.getItem(position) as? ReserveInfo ?: return

        // Items without a protoId go through productJumpCheck with their id, and the rest go
        // through the router with the protoId.
        if (item.protoId.isNullOrEmpty()) {
            PageUtils.productJumpCheck(activity, item.id)
        } else {
            PageUtils.jumpRouter(activity, 0, item.protoId)
        }

        // The read request is sent whichever branch was taken above.
        read(item.reserveId)
    }

    companion object {
        fun newInstance(): ReserveListFragment = ReserveListFragment()
    }

}
