/*
 * Rotates SocketInfo entries through a two-view ViewSwitcher, showing each one as an avatar and a
 * white message line. setData or addData fill the list. showNextView then binds data[mIndex] into
 * the hidden child through setText and flips to it. While the list holds more than one entry,
 * SwitchHandler calls showNextView again after delayTime. Playback passes through the list once
 * and rests on the last entry until addData appends more.
 */
package com.dralania.mokeng.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.annotation.LayoutRes
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.socket.SocketInfo
import java.lang.ref.WeakReference

class TextSwitcherView2(context: Context, attrs: AttributeSet?) : ViewSwitcher(context, attrs) {

    companion object {
        /**
         * The WeakReference lets a queued tick fire without keeping the view alive; message 0 is
         * the only tick ever sent.
         */
        private class SwitchHandler(view: TextSwitcherView2) : Handler() {
            val view = WeakReference(view)
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                view.get()?.showNextView()
            }
        }
    }

    private val data = mutableListOf<SocketInfo>()
    private var mIndex = 0
    private val mHandler = SwitchHandler(this)
    private val delayTime = 1000L

    init {
        setInAnimation(context, R.anim.push_up_in)
        setOutAnimation(context, R.anim.push_up_out)
    }

    /**
     * Call this before any data arrives, because setText casts nextView to a ViewGroup with an
     * ImageView at child 0 and a TextView at child 1.
     */
    fun setSwitcherLayout(@LayoutRes resId: Int) {
        setFactory(object : ViewFactory {
            override fun makeView() = LayoutInflater.from(context).inflate(resId, null)
        })
    }

    fun setData(newData: List<SocketInfo>) {
        // Only the first non-empty batch is kept; later entries must come through addData.
        if (data.isNotEmpty()) return
        mIndex = 0
        data.clear()
        data.addAll(newData)
        stopPlay()
        startPlay()
    }

    fun addData(newData: SocketInfo) {
        data.add(newData)
        if (mHandler.hasMessages(0)) return
        startPlay()
    }

    private fun setText(item: SocketInfo) {
        if (context == null || (context is Activity && (context as Activity).isDestroyed)) return
        val ivImg = (this.nextView as ViewGroup).getChildAt(0) as ImageView
        val tvContent = (this.nextView as ViewGroup).getChildAt(1) as TextView
        GlideArms.with(context)
            .load(item.avatar)
            .apply(RequestOptions().override(28.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px())))
            .into(ivImg)
        tvContent.text = item.message ?: item.customMessageTitle
        tvContent.setTextColor(resources.getColor(R.color.white))
        showNext()
    }

    fun startPlay() {
        showNextView()
    }

    fun stopPlay() {
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun showNextView() {
        if (data.size <= 0) return
        if (mIndex >= data.size) return
        mHandler.removeCallbacksAndMessages(null)
        val item = data[mIndex]
        setText(item)
        // With two entries, the first call shows data[0] and sets mIndex to 1, and the tick shows
        // data[1] and sets it to 2. The next tick then stops at the index check. With one entry no
        // tick is queued, so a later addData shows data[0] again first.
        if (data.size > 1) {
            mIndex++
            mHandler.sendEmptyMessageDelayed(0, delayTime)
        }
    }
}
