/*
 * Binds auction sessions to list rows and, for rows in state 1, runs a countdown to the session's
 * end time. Countdowns are measured from systemDate, a server time that a handler runnable moves
 * forward by one second each second while it is set. Each countdown is a MyCountDownTimer kept in
 * timeMap under the TextView it writes to, so convert can cancel a recycled view's old timer
 * before rebinding it. The owner calls cancelAllTimers and removeTimer to stop everything, or
 * reSetTimer to restart from a new server time.
 */
package com.dralania.mokeng.module.auction.adapter

import android.os.CountDownTimer
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.timeFormat
import com.dralania.mokeng.app.data.entity.newversion.AuctionSubject
import com.dralania.mokeng.app.utils.TimeUtils

import java.util.Date
import kotlin.math.floor

/**
 * When systemDate is null no countdown is started, so rows in state 1 show blank text until
 * reSetTimer supplies a date.
 */
class AuctionSubjectAdapter(data: List<AuctionSubject>, private var systemDate: Date? = null) : BaseQuickAdapter<AuctionSubject, BaseViewHolder>(R.layout.auction_item_subject, data) {

    /**
     * Holds one timer per TextView. stopTimer cancels an entry but leaves it in the map, and the
     * next put for the same view replaces it.
     */
    private val timeMap by lazy { mutableMapOf<TextView, MyCountDownTimer>() }
    private val handler by lazy { Handler() }
    // Advances the server time by one second every second
    private val runnable by lazy {
        // Increments the Date object in place, so anyone holding the Date that was passed in sees
        // it move as well. If systemDate is null the runnable does not post itself again.
        object : Runnable {
            override fun run() {
                systemDate?.let {
                    it.time += 1000
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }

    /**
     * Starts the clock only when a server time was given; otherwise it waits for reSetTimer.
     */
    init {
        if (systemDate != null) {
            handler.postDelayed(runnable, 1000)
        }
    }

    override fun convert(helper: BaseViewHolder, item: AuctionSubject) {
        helper.setText(R.id.auction_subject_title, item.name)
                .setBackgroundColor(R.id.auction_subject_bottom_layout, mContext.resources.getColor(if (item.state == 0) R.color.custom_green else R.color.black))
                .setVisible(R.id.auction_subject_bottom_text2, item.state == 0)
                .setText(R.id.auction_subject_bottom_text2, mContext.getString(if (item.isRemind == 1) R.string.already_set_reminder else R.string.set_reminder))
                .addOnClickListener(R.id.auction_subject_bottom_text2)
        // Cancels any timer still tied to this recycled TextView before rebinding; otherwise a
        // previous item's countdown would keep overwriting the text.
        stopTimer(helper.getView<TextView>(R.id.auction_subject_bottom_text1))
        when (item.state) {
            // State 0 shows the start time, reformatted from the server pattern into the display
            // pattern. State 1 counts down to endTime, and any other state shows the finished
            // text.
            0 -> helper.setText(R.id.auction_subject_bottom_text1, mContext.getString(R.string.acution_time_start, TimeUtils.date2String(TimeUtils.string2Date(item.startTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 EEEE HH:mm")))
            1 -> startTimer(helper.getView<TextView>(R.id.auction_subject_bottom_text1), item.endTime)
            else -> helper.setText(R.id.auction_subject_bottom_text1, mContext.getString(R.string.over))
        }

        // Up to three products are previewed, and slots 2 and 3 are hidden when the list is
        // shorter. Each cover is loaded at 96dp, cropped, then given rounded corners.
        if (item.auctionList.size > 0) {
            helper.setText(R.id.auction_subject_item_1_text, item.auctionList[0].name)
            GlideArms.with(mContext).load(item.auctionList[0].coverPic).apply(RequestOptions().override(96.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(helper.getView<ImageView>(R.id.auction_subject_item_1_img))
        }
        if (item.auctionList.size > 1) {
            helper.setVisible(R.id.auction_subject_item_2_layout, true)
            helper.setText(R.id.auction_subject_item_2_text, item.auctionList[1].name)
            GlideArms.with(mContext).load(item.auctionList[1].coverPic).apply(RequestOptions().override(96.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(helper.getView<ImageView>(R.id.auction_subject_item_2_img))
        } else {
            helper.setVisible(R.id.auction_subject_item_2_layout, false)
        }
        if (item.auctionList.size > 2) {
            helper.setVisible(R.id.auction_subject_item_3_layout, true)
            helper.setText(R.id.auction_subject_item_3_text, item.auctionList[2].name)
            GlideArms.with(mContext).load(item.auctionList[2].coverPic).apply(RequestOptions().override(96.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(helper.getView<ImageView>(R.id.auction_subject_item_3_img))
        } else {
            helper.setVisible(R.id.auction_subject_item_3_layout, false)
        }
    }

    private inner class MyCountDownTimer(millisInFuture: Long, var countDownInterval: Long, var tv: TextView) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // With a 1000 ms interval, apartTime is the whole seconds left. For example, 90061000
            // ms gives 90061 s, which shows as 1 day, 01 hours and 01 minutes; seconds are
            // dropped.
            val apartTime = floor(millisUntilFinished.toDouble() / countDownInterval).toLong()
            val days = apartTime / (60 * 60 * 24L)
            val hours = apartTime / (60 * 60) % 24
            val minute = apartTime / 60 % 60
            tv.text =  "${mContext.getString(R.string.from_the_end_of_the_auction)}${days}天${hours.timeFormat()}小时${minute.timeFormat()}分"
        }

        override fun onFinish() {

        }
    }

    /**
     * 开启定时器
     */
    private fun startTimer(tvTime: TextView, endTime: String?) {
        // Blanks the text first so that a row getting no timer (no server time, empty endTime, or
        // an end already passed) does not keep a stale value.
        tvTime.text = ""
        systemDate?.let {
            if (endTime.isNullOrEmpty()) {
                return
            }
            stopTimer(tvTime)
            val end = TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm:ss")
            val distanceTime = getDistanceTimeLong(it, end)
            // A distance of zero or less means the session has already ended by server time, so no
            // timer starts and the text stays blank.
            if (distanceTime > 0) {
                val timer = MyCountDownTimer(distanceTime, 1000, tvTime)
                timer.start()
                timeMap.put(tvTime, timer)
            }
        }
    }

    /**
     * 关闭定时器
     */
    private fun stopTimer(tvTime: TextView) {
        timeMap[tvTime]?.cancel()
    }

    // 获取两个时间之间的间隔时间
    private fun getDistanceTimeLong(one: Date, two: Date): Long {
        try {
            // Returns milliseconds from one to two, positive when two is later. For example, a
            // server time of 12:00:00 and an end of 12:00:30 give 30000.
            return two.time - one.time
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 关闭所有定时器
     */
    fun cancelAllTimers() {
        // Each cancel is wrapped so one failing timer does not stop the others from being
        // cancelled, and the map is cleared afterwards. This does not stop the server-time
        // runnable.
        val iterator = timeMap.entries.iterator()
        while (iterator.hasNext()) {
            try {
                iterator.next().value.cancel()
            } catch (ignore: Exception) {
            }
        }
        timeMap.clear()
    }

    /**
     * 关闭定时器
     */
    fun removeTimer() {
        // Stops systemDate from moving forward; countdowns already running are not affected.
        handler.removeCallbacks(runnable)
    }

    /**
     * 重置定时器
     */
    fun reSetTimer(date: Date) {
        // Clearing the old timers and removing the pending runnable first keeps a single tick
        // chain. Without removeCallbacks, a second chain would move the date forward two seconds
        // per second.
        cancelAllTimers()
        removeTimer()
        systemDate = date
        handler.postDelayed(runnable, 1000)
    }

}
