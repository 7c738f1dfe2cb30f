/*
 * Binds a mixed list of presale rows and drives their countdown text. One adapter serves three row
 * kinds: a seller header with up to two VIP sub-rows, a SKU price row, and an hour/minute/second
 * reservation clock. Every countdown length is the deadline minus systemDate at bind time, and a
 * Handler tick moves systemDate forward one second at a time. Each running CountDownTimer is kept
 * in timeMap under its TextView, so a recycled view's old timer is cancelled before a new one
 * starts. The host uses cancelAllTimers, removeTimer and reSetTimer to stop or re-anchor the
 * timers and the clock.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.os.CountDownTimer
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.timeFormat
import com.dralania.mokeng.app.data.entity.bean.ProtoPresell
import com.dralania.mokeng.app.data.entity.bean.ProtoReserveTime
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.data.entity.newversion.SkuVip
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.widget.SmoothCheckBox
import org.simple.eventbus.EventBus
import java.util.Date
import java.util.HashMap

/**
 * systemDate is held by reference and advanced in place, so the caller's Date object moves forward
 * too.
 */
class ProtoPreSellAdapter(data: MutableList<MultiItemEntity>, private var systemDate: Date) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Holds at most one entry per TextView; an entry is overwritten only when a new timer starts
     * on that view, and the map is emptied only by cancelAllTimers.
     */
    private val timeMap = HashMap<TextView, MyCountDownTimer>()
    /**
     * A Handler built with no Looper argument uses the constructing thread's Looper, so the clock
     * ticks and the delayed refresh event both run on that thread.
     */
    private val handler = Handler()
    /**
     * Adds a fixed 1000 ms and re-posts itself, so it keeps running until removeTimer removes the
     * callback.
     */
    private val runnable = object : Runnable {
        override fun run() {
            systemDate.time = systemDate.time + 1000
            handler.postDelayed(this, 1000)
        }
    }

    init {
        // The clock starts ticking at construction, before any row is bound.
        handler.postDelayed(runnable, 1000)
        // Each entity's itemType must be 1, 2 or 3, matching the casts in convert to ProtoPresell,
        // Sku and ProtoReserveTime; any other pairing fails the cast.
        addItemType(1, R.layout.product_activity_operate_presell_studio)
        addItemType(2, R.layout.product_activity_operate_presell_sku)
        addItemType(3, R.layout.product_activity_operate_presell_time)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            1 -> {
                item as ProtoPresell
                helper.setText(R.id.proto_presell_item_name, item.userName)
                // setGone shows the view when the flag is true and sets it GONE otherwise; the
                // card layout shows whenever either badge shows.
                helper.setGone(R.id.proto_presell_item_card_auth, item.isAuth == 1)
                helper.setGone(R.id.proto_presell_item_card_express, item.expressType == 0)
                helper.setGone(
                    R.id.proto_presell_item_card_layout,
                    item.isAuth == 1 || item.expressType == 0
                )
                // The tips and VIP rows are visible only while expanded; the collapsed header gets
                // the fully rounded background.
                helper.setGone(R.id.proto_presell_item_tips, item.isExpanded)
                helper.setGone(R.id.proto_presell_item_transfer_tips, item.isExpanded && item.isTransfer == 0)
                helper.setText(R.id.proto_presell_item_transfer_tips, item.subTitle)
                helper.setBackgroundRes(
                    R.id.rootView,
                    if (item.isExpanded) R.drawable.shape_c_ffffff_8_top else R.drawable.shape_c_ffffff_8
                )
                helper.setImageResource(
                    R.id.proto_presell_item_change_image,
                    if (item.isExpanded) R.mipmap.ic_subtract_black_little else R.mipmap.ic_add_black_little
                )
                val tv = helper.getView<TextView>(R.id.proto_presell_item_tips)
                // The tips view may still carry a timer from the item it showed before recycling,
                // so that timer is cancelled before any branch runs; only state 1 starts a new
                // one.
                stopTimer(tv)
                // States 5, and 0 with a start date, show a fixed label with no timer; state 1
                // counts down to reserveEndDate; any other state falls back to overTime, where 0
                // means ended and anything else blanks the text.
                if (item.state == 5){
                    //预售还没开始，倒计时
                    val countDown = mContext.getString(R.string.countdown_to_presale)
                    helper.setText(R.id.proto_presell_item_tips, "· $countDown")
                }else if (item.state == 1) {
                    //预售中 占位期
                    val overTime: Int = item.overTime
                    val tv =
                        helper.getView<TextView>(R.id.proto_presell_item_tips)
                    // Uses the default type 0, the deposit-deadline format that adds days.
                    startTimer(overTime, tv, item.reserveEndDate)
                }else if (item.state == 0) {
                    if (item.reserveStartDate.isNullOrEmpty()){
                        val countDown = mContext.getString(R.string.waiting_for_presale_start)
                        helper.setText(R.id.proto_presell_item_tips, "· $countDown")
                    }else{
                        //预售还没开始，倒计时
                        val countDown = mContext.getString(R.string.countdown_to_presale)
                        helper.setText(R.id.proto_presell_item_tips, "· $countDown")
                    }
                } else if (item.overTime == 0) {
                    val countDown = mContext.getString(R.string.presale_has_ended)
                    helper.setText(R.id.proto_presell_item_tips, "· $countDown")
                } else {
                    helper.setText(R.id.proto_presell_item_tips, "")
                }
                // Only vip[0] and vip[1] are displayed, and any further entries are ignored; each
                // shown row counts down with type 1 to its own reserveOverTime.
                if (!item.vip.isNullOrEmpty()) {
                    helper.setGone(R.id.proto_presell_item_vip_1, item.isExpanded)
                    helper.setText(R.id.proto_presell_item_vip_1_sku, item.vip[0].skuProperties)
                    helper.getView<ImageView>(R.id.proto_presell_item_vip_1_checkbox).isSelected =
                        item.vip[0].selected
                    // These child clicks reach the host through the adapter's item-child click
                    // listener.
                    helper.addOnClickListener(
                        R.id.proto_presell_item_vip_1,
                        R.id.proto_presell_item_vip_1_checkbox
                    )
                    val overTime: Int = item.vip[0].overTime
                    val tvTime =
                        helper.getView<TextView>(R.id.proto_presell_item_vip_1_time)
                    startTimer(overTime, tvTime, item.vip[0].reserveOverTime, 1)

                    if (item.vip.size > 1) {
                        helper.setGone(R.id.proto_presell_item_vip_2, item.isExpanded)
                        helper.setText(R.id.proto_presell_item_vip_2_sku, item.vip[1].skuProperties)
                        helper.getView<ImageView>(R.id.proto_presell_item_vip_2_checkbox).isSelected =
                            item.vip[1].selected
                        helper.addOnClickListener(
                            R.id.proto_presell_item_vip_2,
                            R.id.proto_presell_item_vip_2_checkbox
                        )
                        val overTime: Int = item.vip[1].overTime
                        val tvTime =
                            helper.getView<TextView>(R.id.proto_presell_item_vip_2_time)
                        startTimer(overTime, tvTime, item.vip[1].reserveOverTime, 1)
                    } else {
                        // With a single VIP entry the second row stays hidden.
                        helper.setGone(R.id.proto_presell_item_vip_2, false)
                    }
                } else {
                    helper.setGone(R.id.proto_presell_item_vip_1, false)
                    helper.setGone(R.id.proto_presell_item_vip_2, false)
                }
                helper.addOnClickListener(R.id.proto_presell_item_chat)
                // The shade covers the header once overTime is 0.
                helper.setGone(R.id.shade, item.overTime == 0)
            }
            2 -> {
                item as Sku
                helper.setText(R.id.proto_presell_item_sku_name, item.skuProperties)
                helper.setGone(R.id.proto_presell_item_sku_vip, item.isSuperVip == 1)
                helper.setText(R.id.proto_presell_item_price, "${mContext.getString(R.string.full_amount)} ¥${removeZero(item.price.toString())}")
                helper.setText(R.id.proto_presell_item_price_reserve, removeZero(item.reservePrice.toString()))
                helper.setGone(R.id.proto_presell_item_sku_line, !item.last)
                // The last SKU row gets a bottom-rounded shape and other rows a flat colour, each
                // in a selected or an unselected form.
                helper.setBackgroundRes(
                    R.id.rootView,
                    if (item.last) if (item.selected) R.drawable.shape_c_000000_8_bottom_03 else R.drawable.shape_c_ffffff_8_bottom
                    else if (item.selected) R.color.black_alpha06 else R.color.custom_white
                )
                val checkBox = helper.getView<SmoothCheckBox>(R.id.proto_presell_item_sku_check)
                checkBox.setChecked(item.selected, if (item.selected) true else checkBox.isChecked)
                // The shade covers a SKU that has ended (overTime 0) or has no stock left.
                helper.setGone(R.id.shade, item.overTime == 0 || item.availableStock == 0)
            }
            3 -> {
                item as ProtoReserveTime
                val overTime: Int = item.overTime
                val tv = helper.getView<TextView>(R.id.proto_presell_item_hour)
                // All three timers share one deadline and differ only by type, which picks the
                // field shown; only type 2 posts the refresh event on finish, so a finished clock
                // sends one event, not three.
                startTimer(overTime, tv, item.reserveStartDate, 2)

                val overTime2: Int = item.overTime
                val tv2 = helper.getView<TextView>(R.id.proto_presell_item_min)
                startTimer(overTime2, tv2, item.reserveStartDate, 3)

                val overTime3: Int = item.overTime
                val tv3 = helper.getView<TextView>(R.id.proto_presell_item_second)
                startTimer(overTime3, tv3, item.reserveStartDate, 4)
            }

        }
    }

    /**
     * overTime 0, a null or empty date, or a deadline not later than systemDate starts no timer.
     * Any old timer on the view is cancelled first, whether or not a new one starts.
     */
    private fun startTimer(overTime: Int, tvTime: TextView, reserveEndDate: String?, type: Int = 0) {
        stopTimer(tvTime)
        if (overTime != 0) {
            if (reserveEndDate.isNullOrEmpty()) {
                return
            }
            stopTimer(tvTime)
            val time1 = systemDate
            val time2 = TimeUtils.string2Date(reserveEndDate, "yyyy-MM-dd HH:mm:ss")
            // Gives milliseconds; for example, systemDate 10:00:00 and a deadline of 10:01:30 the
            // same day give 90000, so the first tick shows 1 minute 30 seconds.
            val distanceTimeLong = getDistanceTimeLong(time1, time2)
            if (distanceTimeLong > 0) {
                val myCountDownTimer = MyCountDownTimer(distanceTimeLong, 1000, tvTime, type)
                myCountDownTimer.start()
                timeMap[tvTime] = myCountDownTimer
            }
        }
    }

    /**
     * Only cancels; the entry stays in timeMap until it is overwritten or cleared.
     */
    private fun stopTimer(tvTime: TextView) {
        val cartCountDownTimer = timeMap[tvTime]
        if (cartCountDownTimer != null) {
            cartCountDownTimer.cancel()
        }
    }


    /**
     * countDownInterval sets the unit of the tick arithmetic, which is seconds because startTimer
     * always passes 1000.
     */
    inner class MyCountDownTimer(millisInFuture: Long, var countDownInterval: Long, var tv: TextView, var type: Int) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // For example, 90061500 ms left gives duration 90061, so day 1, totalHour 25, hour 1,
            // minute 1 and second 1; type 1 shows totalHour 25, and the default shows day 1 plus
            // hour 1.
            val duration = Math.floor(millisUntilFinished.toDouble() / countDownInterval).toLong()
            val day = duration / (60 * 60 * 24)
            val totalHour = duration / 3600
            val hour = totalHour % 24
            val minute = duration / 60 % 60
            val second = duration % 60
            when (type) {
                1 -> {
                    val countDown = tv.context.getString(R.string.pay_remind, "${timeFormat(totalHour)}:${timeFormat(minute)}:${timeFormat(second)}")
                    tv.text = countDown
                }
                2 -> tv.text = timeFormat(totalHour)
                3 -> tv.text = timeFormat(minute)
                4 -> tv.text = timeFormat(second)
                else -> {
                    // The day part is added only when at least one whole day remains.
                    tv.text = if (day > 0) "· ${mContext.getString(R.string.deadline_for_deposit)} ${day}天${timeFormat(hour)}小时${timeFormat(minute)}分${timeFormat(second)}秒"
                    else "· ${mContext.getString(R.string.deadline_for_deposit)} ${timeFormat(hour)}小时${timeFormat(minute)}分${timeFormat(second)}秒"
                }
            }
        }

        /**
         * Types 0, 1, 3 and 4 end silently, and whatever text the last tick wrote stays on the
         * view.
         */
        override fun onFinish() {
            val eventBus = EventBus.getDefault()
            when (type) {
                2 -> {
                    // The event is posted one second later on the adapter's handler, with the type
                    // value 2 as its object and "TAG_TimeOverRefresh" as the tag subscribers
                    // match.
                    handler.postDelayed({
                        // 定时器结束，通知刷新
                        eventBus.post(type, "TAG_TimeOverRefresh")
                    }, 1000)
                }
            }
        }
    }

    /**
     * Exceptions from cancel are swallowed so that one failing timer does not stop the rest from
     * being cancelled.
     */
    fun cancelAllTimers() {
        for (entity in timeMap.entries) {
            try {
                entity.value.cancel()
            } catch (ignore: Exception) {
            }
        }
        timeMap.clear()
    }

    private fun getDistanceTimeLong(
        one: Date,
        two: Date
    ): Long {
        // The result is negative when the deadline is already past, and any exception yields 0;
        // startTimer treats both the same and starts no timer.
        return try {
            val time1 = one.time
            val time2 = two.time
            time2 - time1
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Stops only the clock; countdowns already running go on until cancelAllTimers.
     */
    fun removeTimer() {
        handler.removeCallbacks(runnable)
    }

    /**
     * The old tick is removed before a new one is posted; otherwise two chains would each add 1000
     * ms and the clock would gain two seconds per second. Cancelled countdowns restart only when
     * convert binds rows again.
     */
    fun reSetTimer(date: Date) {
        cancelAllTimers()
        removeTimer()
        systemDate = date
        handler.postDelayed(runnable, 1000)
    }
}
