/*
 * Rotates VitalityRoll entries through a ViewSwitcher, each shown as a circular avatar plus
 * colored text. It switches every three seconds and wraps to the first entry after the last.
 * setSwitcherLayout must supply the factory before data arrives, since setText fills the
 * switcher's next view and then calls showNext. Timing runs through SwitchHandler: showNextView
 * fills the next entry and posts a delayed message, and handling that message calls showNextView
 * again. stopPlay removes pending messages, which ends the loop.
 */
package com.dralania.mokeng.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.VitalityRoll
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation
import java.lang.ref.WeakReference

class TextSwitcherView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ViewSwitcher(context, attrs) {
    private val data: MutableList<VitalityRoll> = ArrayList()
    private val delayTime : Long
    /**
     * Index of the entry shown on the next step; it wraps to 0 once it reaches the list size.
     */
    private var mIndex = 0
    /**
     * Handler() binds to the looper of the thread constructing this view, so switching runs on
     * that thread.
     */
    private val mHandler: SwitchHandler = SwitchHandler(this)

    /** 设置Switcher的View，传入分别设置了内容的R.layout.xx  */
    fun setSwitcherLayout(resId: Int) {
        this.setFactory(object : ViewFactory {
            override fun makeView(): View {
                return LayoutInflater.from(context).inflate(resId, null)
            }

        })
    }

    /** 设置TextSwitcher的数据  */
    fun setData(newData: List<VitalityRoll>) {
        data.clear()
        data.addAll(newData)
        // Playback starts at once. mIndex is kept, so the new list resumes at the old position, or
        // wraps to 0 if that position is past its end.
        startPlay()
    }

    /** 设置切换的文本  */
    private fun setText(item: VitalityRoll) {
        if (context!=null){
            if (context is Activity){
                // Returns without calling showNext, but showNextView still advances and
                // reschedules.
                if ((context as Activity).isDestroyed) return
            }
            val iv_avatar:ImageView = (nextView as ViewGroup).getChildAt(0) as ImageView
            val tv_content :TextView = (nextView as ViewGroup).getChildAt(1) as TextView
            GlideArms.with(context)
                    .load(item.userAvatar)
                    .placeholder(R.mipmap.ic_default_avatar)
                    .error(R.mipmap.ic_default_avatar)
                    .transform(CropCircleTransformation(context))
                    .into(iv_avatar)
            val text = item.rollText
            tv_content.text = text
            // Entries with type 1 are red, and all others are black.
            tv_content.setTextColor(resources.getColor(if (item.type == 1) R.color.custom_red else R.color.custom_black))
            showNext()
        }

    }

    /** 开始轮播  */
    fun startPlay() {
        showNextView()
    }

    /** 关闭轮播  */
    fun stopPlay() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /** 显示下一组的View  */
    private fun showNextView() {
        // Empty data shows nothing and schedules nothing.
        if (data.size <= 0) return
        if (mIndex>=data.size) mIndex = 0
        // Clearing pending messages first stops repeated startPlay or setData calls from stacking
        // extra timers.
        mHandler.removeCallbacksAndMessages(null)
        setText(data[mIndex])
        // A single entry is shown once with no timer, so it stays in place.
        if (data.size<=1) return
        mIndex++
        mHandler.sendEmptyMessageDelayed(0, delayTime)
    }

    companion object {
        private class SwitchHandler(view: TextSwitcherView) : Handler() {
            /**
             * The weak reference lets the view be collected while a message is still queued; a
             * cleared reference makes handling a no-op.
             */
            val view: WeakReference<TextSwitcherView> = WeakReference(view)
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val textView: TextSwitcherView? = view.get()
                if (textView != null) {
                    textView.showNextView()
                }
            }
        }
    }

    init {
        // Delay between switches, in milliseconds.
        this.delayTime = 3000
        this.setInAnimation(context, R.anim.push_up_in)
        this.setOutAnimation(context, R.anim.push_up_out)
    }
}
