/*
 * Shows a paged, refreshable list of reservation records requested from CommonService.reserveList
 * with type 0, and lets the user open an item or cancel its application. The page object builds
 * each request and writes the results into mList, which backs mAdapter. initData must run after
 * initView has inflated the layout: it wires the list, empty view, click listeners and swipe
 * layout, then loads the first page. Refresh, load-more and a confirmed cancel all go back through
 * page.loadPage.
 */
package com.dralania.mokeng.module.product.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.product.adapter.ReserveInProgressAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class ReserveInProgressFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener,
    OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {

    companion object {
        fun newInstance(): ReserveInProgressFragment = ReserveInProgressFragment()
    }

    /**
     * Backing list shared with mAdapter; it is changed in place, so every change must be followed
     * by an adapter notification.
     */
    private val mList: MutableList<ReserveInfo> by lazy { mutableListOf<ReserveInfo>() }
    private val mAdapter: ReserveInProgressAdapter by lazy { ReserveInProgressAdapter(mList) }

    /**
     * load receives the page number and size from the page object and sends them with type fixed
     * at 0; the response's result list is delivered on the main thread and stops with the
     * fragment's lifecycle.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, pageSize: Int) {
                // Kept because inside the anonymous subscriber below, this refers to the
                // subscriber and not to the page.
                val pageLoader = this
                val map = HashMap<String, Any>()
                map.put("pageNumber", pageNumber)
                map.put("pageSize", pageSize)
                map.put("type", 0)
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .reserveList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@ReserveInProgressFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<ReserveInfo>>(errorHandler) {
                        // On the first page the old rows are cleared, so a refresh replaces the
                        // list instead of appending to it.
                        override fun onNext(reserveInfos: List<ReserveInfo>) {
                            if (pageLoader.isFirstPage) {
                                mList.clear()
                            }
                            mList.addAll(reserveInfos)
                            mAdapter.notifyInserted(reserveInfos.size)
                            // The flag is true when the server returned fewer rows than pageSize,
                            // for example 7 rows with pageSize 10 gives true.
                            view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(reserveInfos.size < pageLoader.pageSize)
                            // Reports true only when at least one row arrived.
                            page.finishLoad(reserveInfos.isNotEmpty())
                        }

                        // Failure reports false both to the page and to hideLoading before the
                        // base handler processes the error.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                            super.onError(t)
                        }

                        // Runs after onNext, so a successful load reaches finishLoad a second
                        // time, here without a flag.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_layout_recycler, container, false)
    }

    /**
     * Relies on view!!, so it needs the layout from initView; the first load is started last,
     * after the adapter and listeners are in place.
     */
    override fun initData(savedInstanceState: Bundle?) {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter.emptyView = EmptyView(context!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(getString(R.string.here_is_empty))
        }
        mAdapter.onItemClickListener = this@ReserveInProgressFragment
        mAdapter.onItemChildClickListener = this@ReserveInProgressFragment
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this@ReserveInProgressFragment)

        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    /**
     * Rejects positions whose item is missing or not a ReserveInfo. A null or empty protoId routes
     * by the record's id through productJumpCheck; otherwise jumpRouter is given 0 and the
     * protoId.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null || adapter.getItem(position) !is ReserveInfo) {
            showToast(R.string.date_error)
            return
        }
        val reserveInfo: ReserveInfo = adapter.getItem(position) as ReserveInfo
        if (reserveInfo.protoId.isNullOrEmpty()) {
            PageUtils.productJumpCheck(activity, reserveInfo.id)
        } else {
            PageUtils.jumpRouter(activity, 0, reserveInfo.protoId)
        }
    }

    /**
     * Asks for confirmation before cancelling; the item is read again by position when the user
     * confirms, and its reserveId is sent to reserveCancel.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null || adapter.getItem(position) !is ReserveInfo) {
            showToast(R.string.date_error)
            return
        }
        MessageDialog.Builder(activity)
            .setMessage("取消申请后不可撤销\n是否确认取消申请？")
            .setCancel("我在想想")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    repositoryManager.obtainRetrofitService(CommonService::class.java).reserveCancel((adapter.getItem(position) as ReserveInfo).reserveId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxLifecycleUtils.bindToLifecycle(this@ReserveInProgressFragment))
                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                            override fun onNext(t: Any) {
                                super.onNext(t)
                                // Reloads from the first page, so the cancelled record's row is
                                // replaced by the fresh server list.
                                page.loadPage(true)
                            }
                        })
                }
            }).show()
    }
}
