/*
 * Shows a seller's read-only view of one buy-demand order, filled from an order object marked for
 * ARouter injection under "KEY_OBJECT". initData copies the order's name, SKU, prices, bond and
 * payment method into the views, then branches on the order state. State 2 may start a
 * once-per-second countdown. States 3 and 5 show closing text and the bond block, and any other
 * state closes the page. The countdown subscription is held in one field that time,
 * closeCountDownTimer and onDestroy share.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.utils.TimeUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.max

import kotlinx.android.synthetic.main.product_activity_buy_demand_sells.*

@Route(path = "/PAGE/buymemand/sells")
class BuyDemandHistorySellsActivity : MySupportActivity<IPresenter>() {

    // Holds the running countdown subscription, and is null when no countdown runs.
    private var countDownTimer: Disposable? = null

    @Autowired(name = "KEY_OBJECT")
    lateinit var orderInfo: BuyDemandOrder

    override fun initData(savedInstanceState: Bundle?) {
        // Without an injected order, the page closes before any view reads the order.
        if (!this::orderInfo.isInitialized) {
            finish()
            return
        }
        header_left.setOnClickListener {
            finish()
        }
        header_title.text = getString(R.string.order_detail)
        buy_demand_history_item_name.text = orderInfo.name
        buy_demand_history_item_sku.text = orderInfo.skuProperties
        buy_demand_history_item_price.text = "求购价：¥${orderInfo.price.removeZero()}"
        GlideArms.with(activity)
                .load(orderInfo.coverPic)
                .into(buy_demand_history_item_avatar)
        // A paymentType of 0 shows one label, and every other value shows the other.
        buy_demand_history_paymethod.text = if (orderInfo.paymentType == 0) "支付宝" else "微信"

        buy_demand_history_price.text = "¥${orderInfo.price.removeZero()}"
        buy_demand_history_price_real.text = orderInfo.targetRealMoney.removeZero()
        buy_demand_history_bond.text = "保证金：¥${orderInfo.bondPrice.removeZero()}"
        when (orderInfo.state) {
            2 -> {
                // The timestamp is compared in seconds. With a timestamp of 1000 and a clock of
                // 900 s, leftTime is 100, and if leftTime is 0 or less no countdown starts.
                val leftTime = orderInfo.supplementOverTimeStamp - System.currentTimeMillis() / 1000
                if (leftTime > 0) {
                    time(leftTime.toInt())
                }
                buy_demand_history_title2.text = "你已同意求购价格，买家需要在48小时内完成付款\n逾期将扣除保证金，保证金将发放到你的钻石"
                buy_demand_history_bond_layout.visibility = View.GONE
                buy_demand_history_info_layout.visibility = View.VISIBLE
            }
            3, 5 -> {
                buy_demand_history_title1.text = "买家已关闭交易"
                buy_demand_history_title2.text = "保证金已发放到钻石"
                buy_demand_history_bond_layout.visibility = View.VISIBLE
            }
            else -> finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_buy_demand_sells
    }

    // Ticks t = 0, 1, 2… every second, starting at once, and shows max(leftTime − t, 0) seconds as
    // milliseconds. The old timer is closed first so two timers never write the title.
    fun time(leftTime: Int) {
        closeCountDownTimer()
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    if (buy_demand_history_title1 == null) {
                        closeCountDownTimer()
                        return@subscribe
                    }
                    buy_demand_history_title1.text = TimeUtils.formatTime1(max(leftTime - t, 0L) * 1000)
                    // With leftTime 3, ticks 0–3 show 3, 2, 1, 0, and tick 4 shows 0 again and
                    // then stops.
                    if (t > leftTime) {
                        closeCountDownTimer()
                    }
                }

    }

    // Does nothing when no timer is held, so repeated calls are harmless.
    fun closeCountDownTimer() {
        countDownTimer?.let {
            if (!it.isDisposed) {
                countDownTimer?.dispose()
            }
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeCountDownTimer()
    }

}
