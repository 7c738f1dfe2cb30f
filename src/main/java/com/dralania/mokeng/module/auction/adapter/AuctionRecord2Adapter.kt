/*
 * Lists bid records, highlighting the first row in red and running a live countdown in that row's
 * state text. The countdown targets sendTime, held in seconds, which the caller assigns before
 * binding. The value -1 replaces the countdown with the paid text. One MyCountDownTimer is shared
 * across binds: each new start cancels the previous timer, and a recycled first-row view that is
 * bound at another position cancels it too.
 */
package com.dralania.mokeng.module.auction.adapter

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.timeFormat

class AuctionRecord2Adapter(data: List<AuctionRecord>): BaseQuickAdapter<AuctionRecord, BaseViewHolder>(R.layout.auction_item_record_self, data) {

    /**
     * Target time in seconds, since startTimer multiplies it by 1000 before comparing it with the
     * current time in milliseconds.
     */
    var sendTime: Long?=null
    /**
     * Holds the only running countdown, so at most one state text updates at a time.
     */
    private var timer: MyCountDownTimer?=null

    override fun convert(helper: BaseViewHolder, item: AuctionRecord) {
        val color = mContext.resources.getColor(if (helper.adapterPosition==0) R.color.custom_red else R.color.custom_black)
        helper.setText(R.id.auction_record_name, item.userName)
            .setText(R.id.auction_record_price, item.price)
            .setTextColor(R.id.auction_record_name, color)
            .setTextColor(R.id.auction_record_state, mContext.resources.getColor(if (helper.adapterPosition==0) R.color.custom_red else R.color.custom_gray_light))
            .setTextColor(R.id.auction_record_price, color)
            .setTextColor(R.id.auction_record_price_unit, color)
        GlideArms.with(this.mContext).load(item.userAvatar).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4.dp2px()))).into(helper.getView<ImageView>(R.id.auction_record_avatar))
        // Only adapter position 0 uses the countdown. Every other row shows the not_eligible text
        // in the lighter grey.
        if (helper.adapterPosition==0) {
            if (sendTime == null || -1L != sendTime) {//传-1不走倒计时
                startTimer(helper.getView(R.id.auction_record_state))
            } else {
                helper.setText(R.id.auction_record_state, R.string.paid)
            }
        } else {
            // If this row's TextView is the one the timer writes to, the view was recycled away
            // from position 0. Cancelling stops onTick from overwriting not_eligible.
            if (timer?.tv === helper.getView<TextView>(R.id.auction_record_state)) timer?.cancel()
            helper.setText(R.id.auction_record_state, R.string.not_eligible)
        }
    }

    private fun startTimer(tvTime: TextView) {
        if (sendTime == null) {
            return
        }
        //取消上次的计时器
        if (timer!=null) {
            timer!!.cancel()
        }
        // Example: with sendTime 90 seconds ahead of now, countDownTime is about 90000 ms and
        // ticks every 1000 ms. A past sendTime gives a value of zero or less and shows zeros
        // instead.
        val countDownTime = sendTime!! * 1000 - System.currentTimeMillis()
        //必须大于0才开启倒计时
        if (countDownTime > 0) {
            //开启倒计时
            timer = MyCountDownTimer(countDownTime, 1000, tvTime)
            timer!!.start()
        } else {
            tvTime.text = "00:00:00"
        }
    }

    private inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long, var tv: TextView): CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Starts at 0, but init runs after this initializer and copies the constructor argument,
         * so onTick divides by the real interval.
         */
        var countDownInterval: Long = 0

        override fun onTick(millisUntilFinished: Long) {

            // With a 1000 ms interval this gives whole seconds remaining. Example: 3725400 ms
            // gives 3725, so hh is 1, mm is 2 and ss is 5.
            var time = Math.floor(millisUntilFinished.toDouble()/countDownInterval).toLong()

            val hh = time / 60 / 60
            val mm = time / 60 % 60
            val ss = time % 60//;(1小时=60分;1分=60秒)


            tv.text = hh.timeFormat() + ":" + mm.timeFormat() +":" + ss.timeFormat()
        }

        /**
         * Nothing happens at the end, so the text keeps the last value onTick wrote.
         */
        override fun onFinish() {

        }
        init {
            this.countDownInterval = countDownInterval
        }
    }
}
