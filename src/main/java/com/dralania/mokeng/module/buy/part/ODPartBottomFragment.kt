/*
 * Renders the bottom action bar of an order-detail screen and handles its two buttons according to
 * the order's numeric state. setData stores the OrderDetail and its state, then updateUI hides
 * every widget and shows only the ones that state uses. onClick reads the same stored state to
 * decide what to do: cancel, open a payment dialog, take a product off shelf before routing to
 * delivery, post a receipt event, or route to the balance or comment pages. updateTime fills the
 * right button from a format string and a countdown, and hides the whole bar once the countdown
 * reads all zeros. setData must run while the fragment's view exists, because updateUI
 * dereferences view with !!.
 */
package com.dralania.mokeng.module.buy.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.event.OrderEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.product.orderLine.OrderPayDialog
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.simple.eventbus.EventBus

class ODPartBottomFragment : MySupportFragment<IPresenter>() {

    /**
     * Null until setData receives an OrderDetail, and onClick returns early while it is null, so
     * the !! uses further down rely on that guard.
     */
    private var orderDetail: OrderDetail? = null
    private var orderType = 0
    /**
     * Drives both updateUI and onClick; its default of 0 matches no branch in either, so taps do
     * nothing before setData.
     */
    private var orderState = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.order_detail_part_bottom, container, false)
    }

    /**
     * Any input that is not an OrderDetail, including null, is ignored and leaves the previous
     * order and UI as they were.
     */
    override fun setData(data: Any?) {
        if (data !is OrderDetail) {
            return
        }
        this.orderDetail = data

        this.orderType = orderDetail!!.orderType
        this.orderState = orderDetail!!.state
        // Throws if called before the view is created or after it is destroyed, since updateUI
        // uses view!!.
        updateUI()
    }

    /**
     * text is a format string with leftTime as its only argument, and a null text throws; for
     * example "%s left" with "01 : 02 : 03" shows "01 : 02 : 03 left".
     */
    fun updateTime(text: String?, leftTime: String) {
        view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                .text = String.format(text!!, leftTime)
        // Only this exact spacing hides the bar; a countdown of "00:00:00" would leave it visible.
        if (leftTime == "00 : 00 : 00") {
            view!!.findViewById<LinearLayout>(R.id.order_detail_bottom_layout)
                    .visibility = View.GONE
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * Hiding all three widgets first keeps a button from an earlier state from lingering, so a
     * change from 101 to 211 hides the left button again; any state not listed below leaves the
     * whole bar hidden.
     */
    private fun updateUI() {
        view!!.findViewById<LinearLayout>(R.id.order_detail_bottom_layout)
                .visibility = View.GONE
        view!!.findViewById<FontTextView>(R.id.order_detail_bottom_left)
                .visibility = View.GONE
        view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                .visibility = View.GONE
        when (orderState) {
            // awaiting evaluation
            301 -> {
                view!!.findViewById<LinearLayout>(R.id.order_detail_bottom_layout)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .text = getString(R.string.go_evaluation)
            }
            // shipped, awaiting receipt
            211 -> {
                view!!.findViewById<LinearLayout>(R.id.order_detail_bottom_layout)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .text = getString(R.string.received_confirm)
            }
            // awaiting delivery
            142 -> {
                view!!.findViewById<LinearLayout>(R.id.order_detail_bottom_layout)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .text = getString(R.string.delivery)
            }
            // awaiting payment
            101 -> {
                // 101 is the only state that shows the left button, and onClick maps a left tap in
                // this state to cancel.
                view!!.findViewById<LinearLayout>(R.id.order_detail_bottom_layout)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_left)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .text = getString(R.string.pay_now1)
            }
            // balance payment states
            121, 122 -> {
                // No text is set for 121 and 122, so the right button keeps whatever text the
                // layout or an earlier state gave it.
                view!!.findViewById<LinearLayout>(R.id.order_detail_bottom_layout)
                        .visibility = View.VISIBLE
                view!!.findViewById<FontTextView>(R.id.order_detail_bottom_right)
                        .visibility = View.VISIBLE
            }
        }
    }

    @OnClick(R.id.order_detail_bottom_left, R.id.order_detail_bottom_right)
    fun onClick(view: View) {
        // Without an order there is nothing to act on, and every branch below dereferences
        // orderDetail with !!.
        if (orderDetail == null) return
        when (view.id) {
            R.id.order_detail_bottom_left -> {
                when (orderState) {
                    // The left button acts only in state 101; in other states updateUI keeps it
                    // hidden and this branch does nothing.
                    101 -> cancel(orderDetail!!.id)
                }
            }
            R.id.order_detail_bottom_right -> {
                when (orderState) {
                    101 -> {
                        // Order types 20 and 50 charge realOrderMoney and every other type charges
                        // reserveMoney; for example, type 10 charges reserveMoney. The two
                        // booleans that follow tell the dialog whether the type is 50 or 20.
                        val price = if (20 != orderDetail!!.orderType && 50 != orderDetail!!.orderType) {
                            orderDetail!!.reserveMoney
                        } else {
                            orderDetail!!.realOrderMoney
                        }
                        OrderPayDialog.newInstance(orderDetail!!.id,
                                price,
                                50 == orderDetail!!.orderType,
                                20 == orderDetail!!.orderType,
                                orderDetail!!.buyCounts,
                                orderDetail!!.skuId,
                                orderDetail!!.baseOrderId)
                                .show(childFragmentManager, "Order_Pay")
                    }
                    142 -> {
                        // Skipped entirely when the fragment has no activity, because both the
                        // dialog and the navigation need it as context.
                        activity?.let {
                            // a product still on shelf must be taken off before delivery
                            if (orderDetail!!.shelfState == 1) {
                                MessageDialog.Builder(it)
                                        .setMessage(R.string.off_shelf_confirm)
                                        .setConfirm(R.string.off_shelf_and_delivery)
                                        .setListener(object : MessageDialog.OnListener {
                                            override fun onConfirm(dialog: BaseDialog?) {
                                                repositoryManager.obtainRetrofitService(ProductService::class.java)
                                                        .productOffShelves(orderDetail!!.transProId)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(object : ProgressSubscriber<Any>(it, errorHandler) {
                                                            override fun onNext(any: Any) {
                                                                super.onNext(any)

                                                                // Navigation happens only when the off-shelf request
                                                                // emits an item, so if the call emits nothing the
                                                                // user stays on this screen.
                                                                ARouter.getInstance()
                                                                        .build("/PAGE/order/deliver")
                                                                        .withSerializable("KEY_OBJECT", orderDetail)
                                                                        .navigation(it, LoginNavigationCallbackImpl())
                                                            }
                                                        })
                                            }
                                        })
                                        .show()
                            } else {
                                ARouter.getInstance()
                                        .build("/PAGE/order/deliver")
                                        .withSerializable("KEY_OBJECT", orderDetail)
                                        .navigation(activity, LoginNavigationCallbackImpl())
                            }
                        }
                    }
                    // Receipt is not confirmed here; the code posts OrderEvent(2) under the tag
                    // TAG_Order_Receive so that a subscriber registered for that tag can act on
                    // it.
                    211 -> EventBus.getDefault().post(OrderEvent(2), "TAG_Order_Receive")
                    // Both balance-payment states open the same page and pass the whole order as a
                    // serializable extra.
                    121, 122 -> ARouter.getInstance()
                            .build("/PAGE/prssoduct/order/balance")
                            .withSerializable("KEY_OBJECT", orderDetail)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    // An order awaiting evaluation opens the comment page and passes the order the
                    // same way.
                    301 -> ARouter.getInstance()
                            .build("/PAGE/product/comment")
                            .withSerializable("KEY_OBJECT", orderDetail)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
        }
    }

    private fun cancel(id: String) {
        // map { true } turns whatever the cancel call emits into a Boolean so that a
        // ProgressSubscriber<Boolean> can receive it, and bindToLifecycle ties the subscription to
        // this fragment's lifecycle.
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderCancel(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    override fun onNext(aBoolean: Boolean) {
                        super.onNext(aBoolean)
                        // The toast and event run only on a successful emission; errors go to the
                        // subscriber built with errorHandler.
                        showToast(R.string.cancel_success)
                        // Uses the same tag as the receipt event, with 1 rather than 2 to tell a
                        // cancellation apart from a receipt.
                        EventBus.getDefault().post(OrderEvent(1), "TAG_Order_Receive")
                    }
                })
    }
}
