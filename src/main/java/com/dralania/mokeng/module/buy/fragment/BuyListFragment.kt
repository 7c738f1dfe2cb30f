/*
 * Shows one tab of a user's orders as a paged, pull-to-refresh list, either as buyer or as seller,
 * and lets each row open a matching detail page or delete its order. The arguments from
 * newInstance set the order type and role, which initData reads before the anonymous Page1 builds
 * each request. Each response fills mList, the adapter redraws and the bottom pay bar is
 * rechecked. Refresh, load-more, onResume and a finished delete all go through page.loadPage, with
 * true for a first-page reload and false for the next page.
 */
package com.dralania.mokeng.module.buy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderListInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.buy.adapter.BuyListAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.buy_fragment_all.*
import kotlinx.android.synthetic.main.buy_fragment_all.view.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 订单列表
 */
class BuyListFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener,
    OnRefreshLoadMoreListener {
    companion object {
        /**
         * The keys written here must match the ones initData reads; sell defaults to false, which
         * requests the buyer's view.
         */
        fun newInstance(type: Int, sell: Boolean = false): BuyListFragment {
            val fragment = BuyListFragment()
            fragment.arguments = bundleOf("KEY_TYPE" to type, "KEY_BOOLEAN" to sell)
            return fragment
        }
    }

    /**
     * Filled from arguments in initData; -1 means no type filter is sent, and 1 is the only value
     * that lets showBottom reveal the pay-all bar.
     */
    var orderType = 0

    /**
     * 我是否是卖家  1 卖家   0.买家
     */
    var sell = false
    /**
     * Shared backing list: the adapter holds this same instance, so changing it and then calling
     * notifyDataSetChanged is how rows update.
     */
    val mList: MutableList<OrderListInfo> by lazy { ArrayList<OrderListInfo>() }
    val mAdapter by lazy { BuyListAdapter(mList) }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.buy_fragment_all, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no arguments bundle the role falls back to buyer and the type to -1, so the request
        // is sent without a type.
        sell = arguments?.getBoolean("KEY_BOOLEAN") ?: false
        orderType = arguments?.getInt("KEY_TYPE", -1) ?: -1
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.emptyView = EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
        }
        mAdapter.onItemChildClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (mList.size > 0) {
            // Before the first-page reload, the page size is widened to the number of rows already
            // shown, so the reload requests them all in one call. For example, three loaded pages
            // of 10 give a pageSize of 30.
            page.pageSize = mList.size
        }
        page.loadPage(true)
    }

    //    买家列表全部去支付--已登录
    @OnClick(R.id.buy_bottom)
    fun payAll() {
        ARouter.getInstance().build("/PAGE/order/fastpay").navigation(activity, LoginNavigationCallbackImpl())
    }


    fun showBottom() {
        // Other order types leave the bar as it is.
        if (orderType != 1)
            return
        // Hidden first and shown only when some row has state 121 or 122. For example, states
        // [121, 300] show it, while [300] keeps it hidden.
        buy_bottom.visibility = View.GONE
        for (orderListInfo in mList) {
            if (orderListInfo.state == 121 || orderListInfo.state == 122) {
                buy_bottom.visibility = View.VISIBLE
                break
            }
        }
    }

    val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                // Same role flag as orderDelete uses: 1 for seller, 0 for buyer.
                map["roleType"] = if (sell) 1 else 0 //0我是买家  1我是卖家
                if (orderType != -1)
                    map["type"] = orderType
                repositoryManager.obtainRetrofitService(OrderService::class.java).orderList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // Only the response's result list reaches onNext.
                        it.result
                    }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@BuyListFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<OrderListInfo>>(errorHandler) {
                        override fun onNext(t: List<OrderListInfo>) {
                            // A first-page load replaces the list, while later pages append to it.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(t)
                            showBottom()
                            mAdapter.notifyDataSetChanged()
                            // The argument is true when the batch is shorter than the page size.
                            // For example, a page size of 10 with 4 rows gives true.
                            requireView().swipeRefresh?.hideLoading(t.size < pageSize)
                            // An empty batch is reported as an unsuccessful load.
                            finishLoad(t.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // Loading state is cleared before the inherited handler reports the
                            // error.
                            finishLoad(false)
                            requireView().swipeRefresh?.hideLoading(false)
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

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Guards against a position with no item or a different item type, showing a toast instead
        // of navigating.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is OrderListInfo) {
            showToast(R.string.date_error)
            return
        }
        val orderListInfo = adapter.getItem(position) as OrderListInfo
        when (view.id) {
            R.id.buy_item_detail -> {
                // Demand orders are handled first and skip every state check below.
                if (orderListInfo.orderType == 31) {//需求单
                    PageUtils.jumpBuyDemandOrder(activity,orderListInfo.pId)
                    return
                }
                // This check runs before the refund check. So an orderType 50 order in state 401
                // opens the ticket page, not the refund page, while states 101, 901 and 902 fall
                // through to the later branches.
                if (orderListInfo.orderType == 50 &&
                    orderListInfo.state != 101 && orderListInfo.state != 901 && orderListInfo.state != 902)
                    ARouter.getInstance().build("/PAGE/ticket")
                        .withString("KEY_ID", orderListInfo.id)
                        .navigation()
                else if (orderListInfo.state == 401 || orderListInfo.state == 411) { //退款
                    ARouter.getInstance().build("/PAGE/order/detail/refund")
                        .withBoolean("KEY_BOOLEAN", sell)
                        .withString("KEY_ID", orderListInfo.id)
                        .navigation(activity, LoginNavigationCallbackImpl())
                } else { //详情
                    ARouter.getInstance().build("/PAGE/order/detail")
                        .withString("KEY_ID", orderListInfo.id)
                        .withBoolean("KEY_BOOLEAN", sell)
                        .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            R.id.buy_item_delete -> {
                activity?.let {
                    // Deletion happens only after the user confirms in the dialog.
                    MessageDialog.Builder(it)
                        .setMessage("删除后不可恢复\n确认删除？")
                        .setConfirm(getString(R.string.delete))
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                repositoryManager.obtainRetrofitService(OrderService::class.java)
                                    .orderDelete(orderListInfo.id, if (sell) 1 else 0)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map { true }
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BuyListFragment))
                                    .subscribe(object : ErrorHandleSubscriber<Boolean>(errorHandler) {
                                        override fun onNext(t: Boolean) {
                                            // After a successful delete the first page is reloaded
                                            // so the removed order disappears.
                                            page.loadPage(true)
                                        }
                                    })
                            }
                        })
                        .show()
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Asks Page1 for the next page, which onNext then appends to mList.
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh reloads from the first page, which clears the list when the response
        // arrives.
        page.loadPage(true)
    }
}
