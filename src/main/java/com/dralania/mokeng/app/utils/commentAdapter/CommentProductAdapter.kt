/*
 * Binds CommentProduct items into product cards in a list, with a cover image, a state label that
 * shows either fixed text or a countdown, and price fields. The image is half the screen width
 * less 12.dp2px(), and its height follows the cover's aspect ratio up to a cap. Countdowns are
 * measured from systemDate, which a Handler runnable moves forward one second per second once a
 * date is supplied. Each state TextView maps to at most one CountDownTimer in timeMap, so a
 * recycled row cancels its old countdown before it starts a new one.
 */
package com.dralania.mokeng.app.utils.commentAdapter

import android.os.CountDownTimer
import android.os.Handler
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.timeFormat
import com.dralania.mokeng.app.utils.TimeUtils
import java.util.Date
import kotlin.math.min

/**
 * When systemDate is null, no countdown is started and the label stays blank until reSetTimer
 * supplies a date.
 */
class CommentProductAdapter(data: MutableList<CommentProduct>, private var systemDate: Date? = null) : BaseQuickAdapter<CommentProduct, BaseViewHolder>(R.layout.comment_product_item, data) {

    /**
     * Keyed by view rather than by item, because rows are recycled. stopTimer cancels a timer but
     * leaves its entry in place, and only cancelAllTimers empties the map.
     */
    private val timeMap: MutableMap<TextView, MyCountDownTimer> by lazy { mutableMapOf<TextView, MyCountDownTimer>() }

    //用于每秒推进 systemDate 的 Handler
    private val handler: Handler by lazy { Handler() }

    /**
     * 每秒将 systemDate 加一秒，并再次投递自身
     */
    private val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                // The Date is changed in place, so any other holder of the same instance also sees
                // it advance. If systemDate is null, the runnable stops posting itself.
                val date = systemDate
                if (date != null) {
                    date.time = date.time + 1000
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }

    /**
     * For example, on a 1080-pixel screen where 12.dp2px() is 36, this gives 540 - 36 = 504.
     */
    private val mPhotoWidth: Int by lazy {
        ArmsUtils.getScreenWidth(mContext) / 2 - 12.dp2px()
    }

    init {
        if (systemDate != null) {
            // Without a starting date the clock stays idle until reSetTimer posts the runnable.
            handler.postDelayed(runnable, 1000)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CommentProduct) {
        val ivProduct = helper.getView<ImageView>(R.id.comment_product_item_pic)
        if (item.coverHeight > 0 && item.coverWidth > 0 && mPhotoWidth > 0) {
            ivProduct.layoutParams.width = mPhotoWidth
            // Multiplying before dividing keeps integer precision. With a width of 504 and an
            // 800x1200 cover, 504*1200/800 = 756, which is capped to 220.dp2px() (660 at 3x
            // density).
            ivProduct.layoutParams.height = min(mPhotoWidth * item.coverHeight / item.coverWidth, 220.dp2px())
        } else {
            // A missing or zero cover size falls back to a square image.
            ivProduct.layoutParams.width = mPhotoWidth
            ivProduct.layoutParams.height = mPhotoWidth
        }
        GlideArms.with(mContext).load(item.coverPic).thumbnail(0.1f).placeholder(R.drawable.shape_c_eeeeee_8)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(12.dp2px()))).into(helper.getView<ImageView>(R.id.comment_product_item_pic))
        // setGone shows the view when the flag is true and sets it to GONE otherwise.
        helper.setGone(R.id.comment_product_item_trans, item.isTrans)
        helper.setGone(R.id.comment_product_item_state_image, item.sellout)//已抢完
        if (item.stateStr.isNullOrEmpty() && item.endTime.isNullOrEmpty()) {
            helper.setGone(R.id.comment_product_item_state_text, false)
        } else {
            // Fixed state text takes precedence over endTime. The running countdown is cancelled
            // first so its ticks don't overwrite the text.
            if (!item.stateStr.isNullOrEmpty()) {//显示状态文字
                helper.setGone(R.id.comment_product_item_state_text, true)
                stopTimer(helper.getView(R.id.comment_product_item_state_text))
                helper.setText(R.id.comment_product_item_state_text, item.stateStr)
            } else {//显示倒计时
                helper.setGone(R.id.comment_product_item_state_text, true)
                val tvTime: TextView = helper.getView(R.id.comment_product_item_state_text)
                startTimer(tvTime, item.endTime)
            }
        }

        // Renders any HTML markup in the content instead of showing the tags.
        helper.setText(R.id.comment_product_item_content, Html.fromHtml(item.content))
        helper.setGone(R.id.comment_product_item_price_pre, !item.pricePre.isNullOrEmpty())
        helper.setText(R.id.comment_product_item_price_pre, item.pricePre)
        helper.setText(R.id.comment_product_item_price, item.price.removeZero())
        // An empty market price is shown as "¥-".
        helper.setText(R.id.comment_product_item_marketPrice, if (item.marketPrice.isNullOrEmpty()) "¥-" else "¥" + item.marketPrice.removeZero())
        helper.setGone(R.id.comment_product_item_price_post, !item.pricePost.isNullOrEmpty())
        helper.setText(R.id.comment_product_item_price_post, item.pricePost)
        helper.setGone(R.id.comment_product_item_extra, !item.extra.isNullOrEmpty())
        helper.setText(R.id.comment_product_item_extra, item.extra)
    }

    /**
     * 启动倒计时函数
     * @param tvTime 待启动计时的文本控件
     * @param endTime 设置一个结束时间
     */
    private fun startTimer(tvTime: TextView, endTime: String?) {
        // Rows are recycled, so this TextView may already own a running timer and text. Cancelling
        // and clearing them first keeps the old countdown from showing on this item.
        stopTimer(tvTime)
        tvTime.text = ""
        // Takes a snapshot of the advancing clock, so the countdown length is fixed at bind time.
        val nowDate = systemDate
        if (nowDate == null || endTime.isNullOrEmpty()) {
            return
        }
        val endDate = TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm:ss")
        val timeLong = getDistanceTimeLong(nowDate, endDate)
        // An end time at or before the clock leaves the label blank and starts no timer.
        if (timeLong > 0) {
            val timer = MyCountDownTimer(timeLong, 1000, tvTime)
            timer.start()
            // Replaces any earlier entry for this view. That timer was already cancelled by
            // stopTimer above.
            timeMap[tvTime] = timer
        }

    }

    /**
     * 停止该文本控件对应的定时器
     *
     * @param tvTime 待停止计时的文本控件
     */
    private fun stopTimer(tvTime: TextView) {
        val timer: MyCountDownTimer? = timeMap[tvTime]
        if (null != timer) {
            timer.cancel()
        }
    }

    /**
     * @param one 第一个时间
     * @param two 第二个时间
     * @return 返回 two 减 one 的毫秒数
     */
    private fun getDistanceTimeLong(one: Date, two: Date): Long {
        try {
            // Positive when two is later than one. For example, 10:00:00 to 10:01:30 gives 90000.
            return two.time - one.time
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 取消所有计数器
     */
    fun cancelAllTimers() {
        for ((_, value) in timeMap) {
            try {
                value.cancel()
            } catch (e: Exception) {
            }
        }
        // Clearing the map after cancelling drops the references to the views and their timers.
        timeMap.clear()
    }

    fun removeTimer() {
        // Stops the clock, so systemDate stays frozen at its last value.
        handler.removeCallbacks(runnable)
    }

    fun reSetTimer(date: Date) {
        cancelAllTimers()
        // The old runnable must be removed before a new one is posted. Otherwise two copies would
        // each add a second, and the clock would run at double speed.
        removeTimer()
        systemDate = date
        handler.postDelayed(runnable, 1000)
    }

    /**
     * 实现定时器
     * 时间+UI更新一条龙
     */
    private inner class MyCountDownTimer
    /**
     *
     * @param millisInFuture  倒计时的时长，单位为毫秒
     */
    (millisInFuture: Long, var countDownInterval: Long, var tv: TextView) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            var millisUntilFinished = millisUntilFinished
            // Converts milliseconds to whole seconds, which holds because the interval is 1000.
            // For example, 90061000 ms gives 90061 s: 1 day, 25 % 24 = 1 hour and 1501 % 60 = 1
            // minute. Seconds are not shown.
            millisUntilFinished = Math.floor(millisUntilFinished.toDouble() / countDownInterval).toLong()
            val day = millisUntilFinished / (24 * 60 * 60)//计算差多少天
            val hour = (millisUntilFinished / (60 * 60) % 24)//计算差多少小时
            val minute = (millisUntilFinished / 60 % 60)//计算差多少分钟
            tv.text = mContext.getString(R.string.from_the_end_of_the_auction) + day + "天" + hour.timeFormat() + "小时" + minute.timeFormat() + "分"
        }

        /**
         * 计时完毕时触发
         */
        override fun onFinish() {}

    }
}
