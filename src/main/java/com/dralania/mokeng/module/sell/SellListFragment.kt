/*
 * Shows a paged list of orders requested with roleType 1 and handles taps on each row's seller
 * area, delete button and detail button. A lazily built page object turns a page number and size,
 * plus the type passed through newInstance, into an orderList request. Its subscriber writes
 * results into the one list the adapter also holds, then redraws and ends the refresh state.
 * onResume, pull-to-refresh, load-more and a successful delete all reload through that page
 * object. initData must run first, so that orderType holds the argument and the refresh listener
 * is attached.
 */
package com.dralania.mokeng.module.sell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.OrderListInfo
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.sell.adapter.SellListAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.buy_fragment_all.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class SellListFragment : MySupportFragment<IPresenter>(),
    BaseQuickAdapter.OnItemChildClickListener,
    OnRefreshLoadMoreListener {
    /**
     * The single backing list. The adapter is built with this same reference, so changing it and
     * then calling notifyDataSetChanged is how fetched orders reach the screen.
     */
    private val mList: MutableList<OrderListInfo> by lazy { mutableListOf() }
    private val mAdapter by lazy {
        SellListAdapter(
            mList
        )
    }
    /**
     * load receives the page number and size chosen by Page1 and maps them to the orderList query;
     * loadPage(true) or loadPage(false) on this object is how every other method starts a fetch.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = hashMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["roleType"] = 1
                // -1 is the value initData stores when no KEY_TYPE argument exists, so the type
                // filter is left out and orders of every type are requested.
                if (orderType != -1) {
                    map["type"] = orderType
                }
                repositoryManager
                    .obtainRetrofitService(OrderService::class.java)
                    .orderList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@SellListFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<OrderListInfo>>(errorHandler) {
                        override fun onNext(t: List<OrderListInfo>) {
                            // A first-page result replaces the list, for example after a refresh
                            // or a delete; any later page is appended to it.
                            if (isFirstPage) {
                                mList.clear()
                            }
                            mList.addAll(t)
                            mAdapter.notifyDataSetChanged()
                            // The flag passed is whether the page came back short; with pageSize
                            // 10 and 7 items it is true, and with exactly 10 it is false.
                            view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(t.size < pageSize)
                            // An empty page passes false, so a load-more that returns nothing ends
                            // as having no data.
                            finishLoad(t.isNotEmpty())
                        }

                        // The loading state is reset before the error goes to the shared error
                        // handler, so the refresh spinner does not stay stuck on a failed request.
                        override fun onError(t: Throwable) {
                            finishLoad(false)
                            view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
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

    companion object {
        /**
         * Stores the type under KEY_TYPE; initData reads it back and needs these arguments to
         * exist.
         */
        fun newInstance(type: Int): SellListFragment {
            val fragment = SellListFragment()
            fragment.arguments = bundleOf("KEY_TYPE" to type)
            return fragment
        }
    }

    /**
     * Holds 0 until initData replaces it with the argument, so a load before initData would send
     * type 0.
     */
    var orderType: Int = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.buy_fragment_all, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The !! throws if the fragment was created without arguments, rather than through
        // newInstance.
        orderType = arguments!!.getInt("KEY_TYPE", -1)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(getString(R.string.no_order))
        }.let { mAdapter.setEmptyView(it) }
        mAdapter.onItemChildClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
    }

    /**
     * When rows are already shown, the page size becomes their count so one first-page request
     * returns them all. For example, after three pages of 10, pageSize becomes 30 and the reload
     * brings back those 30 rows in one call.
     */
    override fun onResume() {
        super.onResume()
        if (mList.size > 0) {
            page.pageSize = mList.size
        }
        page.loadPage(true)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A position with no item, or an item of another type, only shows a toast, and no
        // navigation happens.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is OrderListInfo) {
            showToast(R.string.date_error)
        } else {
            val info = adapter.getItem(position) as OrderListInfo
            when (view.id) {
                R.id.buy_item_seller_layout -> {
                    PageUtils.jumpUserCenter(activity, info.targetId)
                }
                R.id.buy_item_delete -> {
                    activity?.run {
                        MessageDialog.Builder(this).apply {
                            setMessage(R.string.delete_order_confirm)
                            setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    // Runs only after the user confirms. It calls orderDelete with
                                    // the row's id and 1, and on success reloads the first page
                                    // rather than removing the row locally.
                                    repositoryManager
                                        .obtainRetrofitService(OrderService::class.java)
                                        .orderDelete(info.id, 1)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map { true }
                                        .compose(RxLifecycleUtils.bindToLifecycle(this@SellListFragment))
                                        .subscribe(object : ErrorHandleSubscriber<Boolean>(errorHandler) {
                                            override fun onNext(t: Boolean) {
                                                page.loadPage(true)
                                            }
                                        })
                                }
                            })
                        }.show()
                    }
                }
                R.id.buy_item_detail -> {
                    // Orders of type 31 first fetch the buy-demand order by pId, and the detail
                    // page opens only once that result has arrived.
                    if (info.orderType == 31) {
                        repositoryManager
                            .obtainRetrofitService(ProductService::class.java)
                            .buyDemandOrder(info.pId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .compose(RxLifecycleUtils.bindToLifecycle(this@SellListFragment))
                            .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                                override fun onNext(t: BuyDemandOrder) {
                                    // The ProgressSubscriber onNext runs before navigation, then
                                    // the fetched object is passed under KEY_OBJECT.
                                    super.onNext(t)
                                    ARouter.getInstance().build("/PAGE/buymemand/sells")
                                        .withObject("KEY_OBJECT", t)
                                        .navigation(this@SellListFragment.activity, LoginNavigationCallbackImpl())
                                }
                            })
                    } else if (info.state == 401 || info.state == 411) {
                        ARouter.getInstance()
                            .build("/PAGE/order/detail/refund")
                            .withBoolean("KEY_BOOLEAN", true)
                            .withString("KEY_ID", info.id)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    } else {
                        ARouter
                            .getInstance()
                            .build("/PAGE/order/detail/sell")
                            .withString("KEY_ID", info.id)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    }
                }
            }
        }
    }

    /**
     * Load-more asks for the next page, which the subscriber appends to the list.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    /**
     * Pull-to-refresh reloads from the first page, which the subscriber uses to replace the list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }
}
