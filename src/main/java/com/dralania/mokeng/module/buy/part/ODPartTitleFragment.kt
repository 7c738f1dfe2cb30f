/*
 * Shows the status header of an order detail screen: setData stores an OrderDetail and calls
 * updateUI, which picks texts and visibilities for the title views from the order's state code
 * (and, for one state, its type). For one state with remaining time, time starts an RxJava
 * countdown that rewrites the third line each second on the main thread. The countdown Disposable
 * lives in a field; updateUI, time and onDestroy each dispose it first or last, so at most one
 * countdown runs at a time.
 */
package com.dralania.mokeng.module.buy.part

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.showToast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.order_detail_part_title.*

import java.util.concurrent.TimeUnit

/**
 * status头显示。
 */
class ODPartTitleFragment : MySupportFragment<IPresenter>() {
    /**
     * Copied from the last OrderDetail; updateUI switches on it.
     */
    private var orderState = 0
    private var orderType = 0
    private var orderDetail: OrderDetail? = null
    /**
     * Handle of the running countdown, or null when none runs; closeCountDownTimer clears it.
     */
    private var countDownTimer: Disposable? = null

    override fun setData(data: Any?) {
        // Any other input, null included, is ignored and keeps the previous order and screen.
        if (data !is OrderDetail) return
        orderDetail = data
        orderType = data.orderType
        orderState = data.state
        updateUI()
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.order_detail_part_title, container, false)
    }

    fun showOverTimeLayout() {
        order_detail_order_transfer_complete.text = getString(R.string.order_overtime_close)
        order_detail_order_transfer_complete1.text = ""
    }

    /**
     * leftTime is put into the text as given; no formatting is done here.
     */
    fun updateTime(leftTime: String) {
        order_detail_order_transfer_complete1.text = "请在${leftTime}内完成付款"
    }

    /**
     * Views are only written, never reset, so text or visibility set for an earlier state stays
     * when a later call takes a branch that does not touch that view.
     */
    private fun updateUI() {
        closeCountDownTimer()
        // A state code with no branch leaves the views unchanged apart from the copy listener set
        // below.
        when (orderState) {
            // For state 101, only order types 30 and 20 get a title; other types leave it
            // unchanged.
            101 -> when (orderType) {
                30, 20 -> order_detail_order_transfer_complete.text = "待付款"
            }
            201 -> order_detail_order_transfer_complete.text = "待发货"
            211 -> {
                order_detail_order_transfer_complete.text = "待收货"
                order_detail_order_transfer_complete1.text = "快递公司：${orderDetail?.expressCompany}"
                order_detail_order_transfer_complete2.text = "快递单号：${orderDetail?.expressCode}"
                order_detail_order_express_code.visibility = View.VISIBLE
            }
            311 -> {
                order_detail_order_transfer_complete.text = "交易成功"
                order_detail_order_transfer_complete1.text = "快递公司：${orderDetail?.expressCompany}"
                order_detail_order_transfer_complete2.text = "快递单号：${orderDetail?.expressCode}"
                order_detail_order_express_code.visibility = View.VISIBLE
            }
            312 -> order_detail_order_transfer_complete.visibility = View.VISIBLE
            142 -> {
                order_detail_order_transfer_complete.visibility = View.VISIBLE
                order_detail_order_transfer_complete1.visibility = View.VISIBLE
                order_detail_order_transfer_complete2.visibility = View.VISIBLE
                order_detail_order_transfer_complete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
                order_detail_order_transfer_complete.text = getString(R.string.depositing)
                if (orderDetail != null) {
                    // A positive surplusTime, in seconds as time and formatTime use it, starts the
                    // countdown into the third line.
                    if (orderDetail!!.surplusTime > 0) {
                        time(orderDetail!!.surplusTime.toInt())
                        order_detail_order_transfer_complete1.text = getString(R.string.deposit_expiration)
                    } else {
                        // With no time left, the overdue message and amount are shown only when
                        // overdueMoney is set.
                        if (orderDetail!!.overdueMoney != null) {
                            closeCountDownTimer()
                            order_detail_order_transfer_complete1.text = getString(R.string.your_product_has_expired)
                            order_detail_order_transfer_complete2.text = getString(R.string.liquidated_damages_amount, "${orderDetail?.overdueMoney}")
                        } else {
                            closeCountDownTimer()
                        }
                    }
                }
            }
            141 -> {
                order_detail_order_transfer_complete.visibility = View.VISIBLE
                order_detail_order_transfer_complete1.visibility = View.VISIBLE
                order_detail_order_transfer_complete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
                order_detail_order_transfer_complete.text = getString(R.string.sending_to_warehouse)
            }
            901 -> {
                order_detail_order_transfer_complete.text = getString(R.string.transaction_cancel)
                order_detail_order_transfer_complete1.text = ""
            }
            902 -> {
                order_detail_order_transfer_complete.text = getString(R.string.order_overtime_close)
                order_detail_order_transfer_complete1.text = ""
            }
            903 -> order_detail_order_transfer_complete.text = getString(R.string.order_overtime_close)
            908 -> {
                order_detail_order_transfer_complete.visibility = View.VISIBLE
                order_detail_order_transfer_complete.text = getString(R.string.not_shipped_over_time)
                order_detail_order_transfer_complete1.visibility = View.VISIBLE
                order_detail_order_transfer_complete1.text = getString(R.string.not_shipped_over_time_tips)
                order_detail_order_transfer_complete1.setTextColor(resources.getColor(R.color.custom_gray))
            }
            905 -> {
                order_detail_order_transfer_complete.visibility = View.VISIBLE
                // The title is non-empty only when an order is loaded and isSell is true.
                order_detail_order_transfer_complete.text = if (orderDetail == null) "" else if (orderDetail!!.isSell) "出售成功" else ""
            }
        }

        // The listener is set again on every update; it copies the whole current text of the third
        // line, which in states 211 and 311 includes its label prefix.
        order_detail_order_express_copy.setOnClickListener {
            val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("expressCode", order_detail_order_transfer_complete2.text)
            cmb.setPrimaryClip(mClipData)
            showToast(this, getString(R.string.copy_success))
        }
    }

    fun time(leftTime: Int) {
        closeCountDownTimer()
        // interval emits 0 at once and then one more per second. Each tick shows the remaining
        // seconds, leftTime minus tick, floored at 0, converted to milliseconds for formatTime.
        // For leftTime 3, ticks 0 to 3 show 3, 2, 1 and 0 seconds; tick 4 shows 0 again and
        // disposes the timer.
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The synthetic view lookup returns null once the fragment's view is gone, so
                    // the timer stops instead of writing to it.
                    if (order_detail_order_transfer_complete2 == null) {
                        closeCountDownTimer()
                        return@subscribe
                    } else {
                        order_detail_order_transfer_complete2.text = formatTime(Math.max(leftTime.toLong() - it, 0L) * 1000)
                        if (it > leftTime) {
                            closeCountDownTimer()
                        }
                    }
                }
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, padding each of the last three to
     * two digits. For example, 90061000 ms gives "1天 01 : 01 : 01", and 61000 ms gives "00 : 01 :
     * 01". Leftover milliseconds below one second are dropped.
     */
    private fun formatTime(l: Long): String {
        val builder = StringBuilder()
        // The day prefix appears only when the value is at least one day.
        if (l >= 24 * 60 * 60 * 1000) {
            builder.append(l / (24 * 60 * 60 * 1000)).append("天 ")
        }
        val temp = l % (24 * 60 * 60 * 1000)
        if (temp / (60 * 60 * 1000) < 10) {
            builder.append("0")
        }
        builder.append(temp / (60 * 60 * 1000)).append(" : ")
        val temp1 = temp % (60 * 60 * 1000)
        if (temp1 / (60 * 1000) < 10) {
            builder.append("0")
        }
        builder.append(temp1 / (60 * 1000)).append(" : ")
        val temp2 = temp1 % (60 * 1000)
        if (temp2 / 1000 < 10) {
            builder.append("0")
        }
        builder.append(temp2 / 1000)
        return builder.toString()
    }


    /**
     * Safe to call repeatedly: with no timer it does nothing, and after disposing it clears the
     * field.
     */
    fun closeCountDownTimer() {
        countDownTimer?.let {
            if (!it.isDisposed) it.dispose()
            countDownTimer = null
        }
    }

    /**
     * Stops the countdown so no tick runs after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeCountDownTimer()
    }
}
