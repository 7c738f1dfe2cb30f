/*
 * Shows one buy-demand order passed in through ARouter under "KEY_OBJECT" and offers the actions
 * its state allows: withdraw the bid, open the lowest sell listing, adjust the price, decline,
 * pay, or open the finished order. initData wires the click handlers once and draws the page from
 * the passed-in data. refresh then refetches the order by id, replaces orderInfo and calls
 * updateUI again, and onResume runs it on every resume except the first. updateUI switches on
 * orderInfo.state, and in state 2 it starts a one-second countdown whose Disposable is kept in
 * countDownTimer. That countdown is closed before each redraw and in onDestroy, and a
 * BuyDemandRefreshEvent delivered to refreshEvent closes the page.
 */
package com.dralania.mokeng.module.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.RouterHub
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.event.newversion.BuyDemandRefreshEvent
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.product_activity_buy_demand_order.*

import org.simple.eventbus.Subscriber

@Route(path = RouterHub.PAGE_BUY_DEMAND_HISTORY)
class BuyDemandHistoryActivity : MySupportActivity<IPresenter>() {
    /**
     * Holds the running countdown subscription, or null when none runs; time() closes any earlier
     * one first, so at most one ticks at a time.
     */
    @Suppress("EXPERIMENTAL_API_USAGE")
    private var countDownTimer: Disposable? = null

    /**
     * Filled by ARouter injection from the extra named KEY_OBJECT; it stays uninitialized if the
     * caller passed nothing, which initData checks.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var orderInfo: BuyDemandOrder

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.product_activity_buy_demand_order

    /**
     * Lets the first onResume skip the network call because initData already drew the passed-in
     * order; every later resume, such as coming back from the pay page, refetches.
     */
    var first = true

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

        /** 没有传入订单数据时，关闭页面 */
        if (!::orderInfo.isInitialized) {
            // Leaving here keeps every listener and updateUI from reading the lateinit property,
            // which would throw UninitializedPropertyAccessException.
            finish()
            return
        }

        header_left.setOnClickListener { finish() }
        header_title.text = getString(R.string.order_detail)
        //撤销
        buy_demand_history_cancel.setOnClickListener {
            MessageDialog.Builder(activity)
                    .setMessage("确认不再出价该商品？")
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog) {
                            // Runs only after the user confirms. On success refresh refetches the
                            // order so the page shows its new state, and the lifecycle binding
                            // drops the request if the activity is destroyed.
                            this@BuyDemandHistoryActivity.repositoryManager.obtainRetrofitService(ProductService::class.java)
                                    .buyDemandOrderGiveUp(orderInfo.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BuyDemandHistoryActivity as Lifecycleable))
                                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                        override fun onNext(t: Any) {
                                            super.onNext(t)
                                            refresh()
                                        }
                                    })
                        }
                    })
                    .show()
        }
        //现货订单
        buy_demand_history_bottom_btn1.setOnClickListener {

            // The meaning of this button depends on state: in state 1 it buys from the cheapest
            // listing, in state 2 it declines the accepted bid, and in any other state it does
            // nothing, since updateUI hides it there.
            if (orderInfo.state == 1) {
                // The server sends "-" when no sell listing exists, so there is no minSellPid to
                // open.
                if (orderInfo.minSellPrice == "-") {
                    showToast("该商品暂无上架订单")
                    return@setOnClickListener
                }
                PageUtils.transAndSpotOrder(activity, orderInfo.minSellPid)
            }
            else if (orderInfo.state == 2) {
                MessageDialog.Builder(activity)
                        .setMessage("卖家已同意求购价格，不买将扣除保证金\n确认不买此订单？")
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog) {
                                // Declining uses the same give-up endpoint as withdrawing; only
                                // the warning text differs, telling the user the bond will be
                                // deducted.
                                this@BuyDemandHistoryActivity.repositoryManager.obtainRetrofitService(ProductService::class.java)
                                        .buyDemandOrderGiveUp(orderInfo.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(RxLifecycleUtils.bindToLifecycle(this@BuyDemandHistoryActivity as Lifecycleable))
                                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                            override fun onNext(t: Any) {
                                                super.onNext(t)
                                                refresh()
                                            }
                                        })
                            }
                        })
                        .show()
            }
        }
        //调价 / 去支付
        buy_demand_history_bottom_btn2.setOnClickListener {

            // In state 1 the button opens the price-adjust page, chosen by contract type; in state
            // 2 it opens payment.
            if (orderInfo.state == 1) {
                if (orderInfo.type == 2) {//盲盒合约
                    // The type 2 page gets the sku and order ids but no KEY_TYPE, while the other
                    // branch also passes the type.
                    ARouter.getInstance().build("/PAGE/blindBox/card/buy")
                            .withString("KEY_ID", orderInfo.skuId)
                            .withString("KEY_ATTACH", orderInfo.id)
                            .navigation(activity, LoginNavigationCallbackImpl())
                } else {//普通合约
                    ARouter.getInstance().build("/PAGE/prssoduct/buydemand/ready")
                            .withString("KEY_ID", orderInfo.skuId)
                            .withString("KEY_ATTACH", orderInfo.id)
                            .withInt("KEY_TYPE", orderInfo.type)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            } else if (orderInfo.state == 2) {
                // Payment receives the whole order object, not only its id.
                ARouter.getInstance().build("/PAGE/buymemand/order")
                        .withObject("KEY_OBJECT", orderInfo)
                        .navigation(activity, LoginNavigationCallbackImpl())
            }
        }

        buy_demand_history_bottom_btn3.setOnClickListener {
            // Opens the resulting order by orderId; updateUI makes this button visible only in
            // state 6.
            ARouter.getInstance().build("/PAGE/order/detail")
                    .withString("KEY_ID", orderInfo.orderId)
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        updateUI()
    }

    override fun onResume() {
        super.onResume()
        if (!first) {
            // Picks up changes made on pages opened from here, such as a new price or a completed
            // payment.
            refresh()
        }
        first = false
    }


    @SuppressLint("CheckResult")
    fun refresh() {
        // Fetches the order by id, unwraps result, and on the main thread replaces orderInfo and
        // redraws. Errors go to ProgressSubscriber with errorHandler and leave the page unchanged.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .buyDemandOrder(orderInfo.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
                .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                    override fun onNext(t: BuyDemandOrder) {
                        super.onNext(t)
                        // Replacing the field makes the click handlers, which read orderInfo at
                        // click time, act on the new state.
                        orderInfo = t
                        updateUI()
                    }
                })
    }

    /**
     * Redraws the whole page from orderInfo alone, so it can run again after each refresh.
     */
    private fun updateUI() {
        buy_demand_history_item_name.text = orderInfo.name
        buy_demand_history_item_sku.text = orderInfo.skuProperties
        buy_demand_history_item_price.text = "求购价：¥${orderInfo.price.removeZero()}"
        GlideArms.with(activity).load(orderInfo.coverPic)
                .into(buy_demand_history_item_avatar)
        // Type 2 labels the amount as the total paid and shows price; other types label it as the
        // bond and show bondPrice.
        buy_demand_history_bond.text = "${if (orderInfo.type == 2) "实付总额" else "保证金"}：¥${if (orderInfo.type == 2) orderInfo.price.removeZero() else orderInfo.bondPrice.removeZero()}"
        order_detail_order_pay_type.text = "交易方式：钻石"
        order_detail_order_create_time.text = "下单时间：${orderInfo.createDateTimeStr}"
        // Stops a countdown left from an earlier state 2 so it cannot keep writing into title1
        // after the state changes.
        closeCountDownTimer()
        // A state outside 0 to 6 matches no branch and keeps the texts and visibilities from the
        // layout or the previous draw.
        when (orderInfo.state) {
            1 -> {
                buy_demand_history_title1.text = "求购中"
                buy_demand_history_title2.text = "卖家同意出售后，你需要在48小时内完成付款"
                buy_demand_history_bond_status.text = "已支付"
                buy_demand_history_bottom_btn1.visibility = View.VISIBLE
                buy_demand_history_bottom_btn2.visibility = View.VISIBLE
                buy_demand_history_cancel.visibility = View.VISIBLE
                buy_demand_history_bottom_btn1_text1.text = "购买"
                buy_demand_history_bottom_btn1_text2.visibility = View.VISIBLE
                buy_demand_history_bottom_btn1_text2.text = "最低售价：¥${orderInfo.minSellPrice}"
                buy_demand_history_bottom_btn2_text1.text = "调价"
                buy_demand_history_bottom_btn2_text2.visibility = View.VISIBLE
                buy_demand_history_bottom_btn2_text2.text = "最高求购价：¥${orderInfo.maxSellPrice}"
            }
            2 -> {
                // Both values are in epoch seconds. For example, a deadline 90 seconds ahead gives
                // leftTime 90 and starts the countdown; at or past the deadline no timer starts
                // and title1 keeps its previous text.
                val leftTime = (orderInfo.supplementOverTimeStamp - (System.currentTimeMillis() / 1000))
                if (leftTime > 0) {
                    time(leftTime.toInt())
                }
                //有补仓时间
                buy_demand_history_title2.text = "卖家已同意求购价格\n" + "你需要在48小时内完成付款，逾期将扣除保证金"
                buy_demand_history_bond_status.text = "已支付"
                buy_demand_history_bottom_btn1.visibility = View.VISIBLE
                buy_demand_history_bottom_btn2.visibility = View.VISIBLE
                buy_demand_history_cancel.visibility = View.GONE
                buy_demand_history_bottom_btn1_text1.text = "不买了"
                buy_demand_history_bottom_btn1_text2.visibility = View.GONE
                buy_demand_history_bottom_btn2_text1.text = "去支付"
                buy_demand_history_bottom_btn2_text2.visibility = View.GONE
            }
            3 -> {
                buy_demand_history_title1.text = "交易关闭"
                buy_demand_history_title2.text = "卖家同意求购价格后未完成付款\n保证金已扣除"
                buy_demand_history_bond_status.text = "已扣除"
                buy_demand_history_bottom_btn1.visibility = View.GONE
                buy_demand_history_bottom_btn2.visibility = View.GONE
                buy_demand_history_cancel.visibility = View.GONE
            }
            // States 0 and 4 are drawn alike: closed, with the bond returned.
            0, 4 -> {
                buy_demand_history_title1.text = "交易关闭"
                buy_demand_history_title2.text = "保证金已退回钻石"
                buy_demand_history_bond_status.text = "已退回"
                buy_demand_history_bottom_btn1.visibility = View.GONE
                buy_demand_history_bottom_btn2.visibility = View.GONE
                buy_demand_history_cancel.visibility = View.GONE
            }
            5 -> {
                buy_demand_history_title1.text = "交易关闭"
                buy_demand_history_title2.text = "卖家同意求购价格后未完成付款\n保证金已扣除"
                buy_demand_history_bond_status.text = "已扣除"
                buy_demand_history_bottom_btn1.visibility = View.GONE
                buy_demand_history_bottom_btn2.visibility = View.GONE
                buy_demand_history_cancel.visibility = View.GONE
            }
            6 -> {
                buy_demand_history_title1.text = "交易成功"
                buy_demand_history_title2.text = "保证金已抵扣"
                buy_demand_history_bond_status.text = if (orderInfo.type == 2) "已支付" else "已抵扣"

                buy_demand_history_bottom_btn1.visibility = View.GONE
                buy_demand_history_bottom_btn2.visibility = View.GONE
                // Apart from the type 2 block below, this is the only place that changes btn3's
                // visibility.
                buy_demand_history_bottom_btn3.visibility = View.VISIBLE
                buy_demand_history_cancel.visibility = View.GONE
            }
        }
        // Type 2 overrides the state branch after it runs: title2, btn1 and btn3 are always
        // hidden, while btn2 and cancel keep what the state set.
        if (orderInfo.type == 2) {
            buy_demand_history_title2.visibility = View.GONE
            buy_demand_history_bottom_btn1.visibility = View.GONE
            buy_demand_history_bottom_btn3.visibility = View.GONE
        }

    }

    /** 补仓倒计时 */
    @Suppress("EXPERIMENTAL_API_USAGE")
    fun time(leftTime: Int) {
        closeCountDownTimer()
        // Ticks 0, 1, 2 and so on, with the first tick at once, and delivers them on the main
        // thread.
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The synthetic view lookup can return null once the views are gone, so the
                    // timer stops itself instead of failing.
                    if (buy_demand_history_title1 == null) {
                        closeCountDownTimer()
                        return@subscribe
                    }
                    // Remaining seconds are turned into milliseconds. With leftTime 90, tick 30
                    // shows 60000 ms, and the clamp keeps later ticks at 0.
                    buy_demand_history_title1.text = TimeUtils.formatTime1(((leftTime - it).coerceAtLeast(0)) * 1000)
                    // With leftTime 90, tick 90 shows zero, tick 91 shows zero again and then
                    // disposes.
                    if (it > leftTime) {
                        closeCountDownTimer()
                    }
                }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun closeCountDownTimer() {
        // Does nothing when no timer exists; clearing the field lets the next call and the next
        // time() start fresh.
        countDownTimer?.apply {
            if (!isDisposed) {
                dispose()
            }
            countDownTimer = null
        }
    }


    @Subscriber
    fun refreshEvent(event: BuyDemandRefreshEvent) {
        // Any delivered event closes the page, whatever the event contains.
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The interval is not bound to the lifecycle the way the network calls are, so it has to
        // be disposed here or it would keep ticking.
        closeCountDownTimer()
    }

}
