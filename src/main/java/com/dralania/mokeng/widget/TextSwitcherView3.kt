/*
 * Cycles SocketInfo entries through a two-view ViewSwitcher, each shown as an avatar, a white
 * message line and a red_packet image. Playback works by index: showNextView binds data[mIndex],
 * flips views and queues a one-second tick while more than one entry exists. currentItem reads
 * back the entry on screen from mIndex. removeItem drops an entry by id, jumps to the last one and
 * reports whether the list ran out.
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

class TextSwitcherView3(context: Context, attrs: AttributeSet?) : ViewSwitcher(context, attrs) {

    companion object {
        private class SwitchHandler(view: TextSwitcherView3) : Handler() {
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

    fun setSwitcherLayout(@LayoutRes resId: Int) {
        setFactory(object : ViewFactory {
            override fun makeView() = LayoutInflater.from(context).inflate(resId, null)
        })
    }

    /**
     * Replaces the list outright and restarts at data[0], cancelling any queued tick first.
     */
    fun setData(newData: List<SocketInfo>) {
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

    private fun setText(item: SocketInfo, next: Boolean = true) {
        if (context == null || (context is Activity && (context as Activity).isDestroyed)) return
        val ivImg = (this.nextView as ViewGroup).getChildAt(0) as ImageView
        val tvContent = (this.nextView as ViewGroup).getChildAt(1) as TextView
        // The layout needs a third ImageView child, which gets the same red_packet drawable for
        // every entry.
        val ivEnvelopes = (this.nextView as ViewGroup).getChildAt(2) as ImageView
        GlideArms.with(context)
            .load(item.avatar)
            .apply(RequestOptions().override(40.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px())))
            .into(ivImg)
        tvContent.text = item.message ?: item.customMessageTitle
        tvContent.setTextColor(resources.getColor(R.color.white))
        GlideArms.with(context)
            .load(R.drawable.red_packet)
            .into(ivEnvelopes)
        if (next) showNext() else showPrevious()
    }

    private fun startPlay() {
        showNextView()
    }

    fun stopPlay() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Ticks from SwitchHandler use the default, so only removeItem flips with showPrevious.
     */
    private fun showNextView(next: Boolean = true) {
        if (data.size <= 0) return
        if (mIndex >= data.size) return
        mHandler.removeCallbacksAndMessages(null)
        val item = data[mIndex]
        setText(item, next)
        if (data.size > 1) {
            mIndex++
            mHandler.sendEmptyMessageDelayed(0, delayTime)
        }
    }

    /**
     * mIndex is bumped after each shown entry, so mIndex - 1 is the one on screen. With a single
     * entry mIndex stays 0, and max clamps the index to 0. For example, with three entries, after
     * data[1] shows mIndex is 2 and this returns data[1].
     */
    val currentItem: SocketInfo?
        get() {
            return if (data.isNotEmpty() && data.size >= mIndex) data[Math.max(mIndex - 1, 0)]
            else null
        }

    //true已结束
    fun removeItem(id: String): Boolean {
        for (info in data) {
            if (info.id == id) {
                // Breaking right after remove stops the for-loop iterator from advancing over the
                // changed list, where it may throw ConcurrentModificationException; only the first
                // matching id goes.
                data.remove(info)
                break
            }
        }
        val finish = data.isEmpty()
        if (!finish) {
            // Even when no id matched, playback jumps to the last entry. For example, [a,b,c]
            // minus b shows c, sets mIndex to 2, and the queued tick then stops.
            mIndex = data.size - 1
            showNextView(false)
        }
        return finish
    }
}
