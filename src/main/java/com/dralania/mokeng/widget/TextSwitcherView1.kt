/*
 * Plays a list of VitalityRoll entries once through a ViewSwitcher, each as a circular avatar with
 * white text. A new entry appears every ten seconds, and the parent is hidden after the last
 * entry's turn ends. showNextView fills the switcher's next view, then posts a delayed message to
 * SwitchHandler. Handling that message calls showNextView again, until the index passes the end.
 * setSwitcherLayout must be called before setData, because setText reads the children of the
 * factory-made view.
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

class TextSwitcherView1 @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ViewSwitcher(context, attrs) {
    private val data: MutableList<VitalityRoll> = ArrayList()
    private val delayTime : Long
    /**
     * Counts the entries already shown; reaching data.size ends playback.
     */
    private var mIndex = 0
    /**
     * Created on the constructing thread's looper; it holds the view only weakly.
     */
    private val mHandler: TextSwitcherView1.Companion.SwitchHandler = TextSwitcherView1.Companion.SwitchHandler(this)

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
        // Stopping first drops a pending message from the previous list before the data is
        // swapped.
        stopPlay()
        data.clear()
        data.addAll(newData)
        startPlay()
    }

    /** 设置切换的文本  */
    private fun setText(item: VitalityRoll) {
        if (context!=null){
            if (context is Activity){
                // A destroyed activity skips loading and showNext, yet showNextView still advances
                // the index.
                if ((context as Activity).isDestroyed) return
            }
            val iv_avatar: ImageView = (nextView as ViewGroup).getChildAt(0) as ImageView
            val tv_content: TextView = (nextView as ViewGroup).getChildAt(1) as TextView
            GlideArms.with(context)
                    .load(item.userAvatar)
                    .placeholder(R.mipmap.ic_default_avatar)
                    .error(R.mipmap.ic_default_avatar)
                    .transform(CropCircleTransformation(context))
                    .into(iv_avatar)
            val text = item.rollText
            tv_content.text = text
            tv_content.setTextColor(resources.getColor(R.color.custom_white))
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
        if (data.size <= 0) return
        // 全部播放完后隐藏父布局
        if (mIndex>=data.size) {
            // Example with three entries: indices 0, 1 and 2 show at 0 s, 10 s and 20 s. At 30 s
            // the index equals 3, so the parent, which must be a ViewGroup, is hidden.
            stopPlay()
            (parent as ViewGroup).visibility = View.GONE
            return
        }
        mHandler.removeCallbacksAndMessages(null)
        setText(data[mIndex])
        // With a single entry the index never advances, so the parent is never hidden and the
        // entry stays.
        if (data.size<=1) return
        mIndex++
        mHandler.sendEmptyMessageDelayed(0, delayTime)
    }

    companion object {
        private class SwitchHandler(view: TextSwitcherView1) : Handler() {
            /**
             * Weak reference; once the view is collected, queued messages do nothing.
             */
            val view: WeakReference<TextSwitcherView1> = WeakReference(view)
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val textView: TextSwitcherView1? = view.get()
                if (textView != null) {
                    textView.showNextView()
                }
            }
        }
    }

    init {
        // Ten seconds between entries, in milliseconds.
        this.delayTime = 10000
        this.setInAnimation(context, R.anim.push_right_in)
        this.setOutAnimation(context, R.anim.push_left_out)
    }
}
