/*
 * Shows a paged, pull-to-refresh list of buy-demand orders of one type, and handles the buttons on
 * each row. The type comes from the arguments set in newInstance and is read in initData. initData
 * also wires up the RecyclerView, the adapter, the empty view and the refresh listener. Each load
 * goes through the Page1 object, whose load callback fetches a page from ProductService, fills the
 * list the adapter shares and settles the refresh layout. Row clicks branch on the order's state
 * and type to navigate, delete or give up an order, and a refresh event reloads the first page
 * only for type 1.
 */
package com.dralania.mokeng.module.product.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.event.newversion.BuyDemandRefreshEvent
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.product.adapter.BuyDemandHistoryAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Acts as its own adapter child-click listener and as the refresh and load-more listener, so both
 * row buttons and swipe gestures come back into this class.
 */
class BuyDemandHistoryFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {

    /**
     * Sent as the "type" query parameter on every page load. It stays 0 until initData reads it
     * from the arguments.
     */
    private var type = 0

    /**
     * The adapter is built on this same list, so clearing or appending here changes what the
     * adapter shows.
     */
    private val mList by lazy { mutableListOf<BuyDemandOrder>() }
    private val mAdapter by lazy { BuyDemandHistoryAdapter(mList) }
    /**
     * loadPage(true) and loadPage(false) on this object end up in load below with a page number
     * and size.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = hashMapOf<String, Any>(
                    "pageNumber" to pageNumber,
                    "pageSize" to size,
                    "type" to type
                )
                repositoryManager.obtainRetrofitService(ProductService::class.java).buyDemandHistory(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { t -> t.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@BuyDemandHistoryFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<BuyDemandOrder>>(errorHandler) {
                        override fun onNext(historyList: List<BuyDemandOrder>) {
                            // On the first page the old rows are dropped, so a refresh replaces
                            // the list instead of adding to it.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(historyList)
                            // Only the count of new rows is passed, because they were appended at
                            // the end of the list.
                            notifyInserted(mAdapter, historyList.size)

                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply {
                                // The flag is true when a short page arrives. For example, 7 rows
                                // with a pageSize of 20 gives true, while a full 20 gives false.
                                hideLoading(this, historyList.size < pageSize)
                            }

                            // An empty page reports false, which Page1 receives as the outcome of
                            // this load.
                            finishLoad(historyList.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // The load is closed as failed before the error is handed to the error
                            // handler in super.onError.
                            finishLoad(false)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply {
                                hideLoading(this, false)
                            }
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
         * Stores the type under "KEY_TYPE", which initData reads back.
         */
        fun newInstance(type: Int): BuyDemandHistoryFragment {
            val fragment = BuyDemandHistoryFragment()
            fragment.arguments = bundleOf("KEY_TYPE" to type)
            return fragment
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_layout_recycler, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // getInt gives 0 when the key is missing, and the elvis gives 0 when there are no
        // arguments at all.
        type = arguments?.getInt("KEY_TYPE") ?: 0
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // Binding is what lets the adapter dispatch child clicks and show the empty view inside
        // this RecyclerView.
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        val emptyView = EmptyView(activity!!).also {
            it.setImage(R.mipmap.ic_default_order_form)
        }
        mAdapter.setEmptyView(emptyView)
        mAdapter.onItemChildClickListener = this

        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the first page every time the fragment resumes, so changes made on the screens
        // opened from a row show up on return.
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    /**
     * Rows whose item is not a BuyDemandOrder are ignored.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val order = adapter.getItem(position) as? BuyDemandOrder ?: return
        when (view.id) {
            R.id.buy_demand_history_item_btn -> {
                // State 1 opens a buy screen. Type 2 uses the first route, and every other type
                // uses the second route, which also passes the type.
                when (order.state) {
                    1 -> {
                        if (order.type == 2) {
                            ARouter.getInstance().build("/PAGE/blindBox/card/buy")
                                .withString("KEY_ID", order.skuId)
                                .withString("KEY_ATTACH", order.id).navigation(activity, LoginNavigationCallbackImpl())
                        } else {
                            ARouter.getInstance().build("/PAGE/prssoduct/buydemand/ready")
                                .withString("KEY_ID", order.skuId)
                                .withString("KEY_ATTACH", order.id)
                                .withInt("KEY_TYPE", order.type)
                                .navigation(activity, LoginNavigationCallbackImpl())
                        }
                    }
                    // State 2 fetches the current order first and only navigates once it arrives,
                    // passing the whole object.
                    2 -> {
                        repositoryManager.obtainRetrofitService(ProductService::class.java).buyDemandOrder(order.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { t -> t.result }
                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                                override fun onNext(t: BuyDemandOrder) {
                                    super.onNext(t)
                                    ARouter.getInstance().build("/PAGE/buymemand/order")
                                        .withObject("KEY_OBJECT", t)
                                        .navigation(activity, LoginNavigationCallbackImpl())
                                }
                            })
                    }
                    else -> {
                        repositoryManager.obtainRetrofitService(ProductService::class.java).buyDemandOrderDelete(order.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                override fun onNext(t: Any) {
                                    super.onNext(t)
                                    mAdapter.remove(position)
                                }
                            })
                    }
                }
            }
            R.id.buy_demand_history_item_cancel -> {
                MessageDialog.Builder(activity)
                    .apply {
                        // State 2 gets a different confirmation message from all other states.
                        setMessage(
                            if (order.state == 2) {
                                "卖家已同意求购价格，不买将扣除保证金\n确认不买此订单？"
                            } else {
                                "确认不再出价该商品？"
                            }
                        )
                        setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // After the give-up call succeeds, flatMap fetches the order
                                // again, so onNext receives its updated form rather than the
                                // give-up response.
                                repositoryManager.obtainRetrofitService(ProductService::class.java).buyDemandOrderGiveUp(order.id)
                                    .flatMap {
                                        repositoryManager.obtainRetrofitService(ProductService::class.java).buyDemandOrder(order.id)
                                    }.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map { t -> t.result }
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BuyDemandHistoryFragment))
                                    .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                                        override fun onNext(t: BuyDemandOrder) {
                                            super.onNext(t)
                                            // This navigation passes no activity or login
                                            // callback, unlike the other routes in this class.
                                            ARouter.getInstance().build("/PAGE/prssoduct/buydemand/order")
                                                .withObject("KEY_OBJECT", t)
                                                .navigation()
                                            showToast(this@BuyDemandHistoryFragment, R.string.off_shelf_success)
                                            mAdapter.remove(position)
                                            // Posting this event reaches refreshEvent below, so a
                                            // type 1 list that receives it reloads its first page.
                                            EventBus.getDefault().post(BuyDemandRefreshEvent())
                                        }
                                    })
                            }
                        })
                    }.show()
            }
            R.id.buy_demand_history_item_product -> {
                // A state-6 order of any type except 2 opens the linked order detail. Nothing
                // happens when orderId is null or empty.
                if (order.state == 6 && order.type != 2) {   //已售。 售到订单详情
                    if (!order.orderId.isNullOrEmpty()) {
                        ARouter.getInstance().build("/PAGE/order/detail")
                            .withString("KEY_ID", order.orderId)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    }
                } else {        //求购订单详情
                    // Every other combination opens the buy-demand order screen by the order id.
                    PageUtils.jumpBuyDemandOrder(activity, order.id)
                }
            }

        }
    }


    @Subscriber
    fun refreshEvent(event: BuyDemandRefreshEvent) {
        // Only the list of type 1 reacts. Lists of other types keep their rows until their next
        // resume or swipe.
        if (type == 1) {
            page.loadPage(true)
        }
    }

}
