/*
 * Provides three view animations: a press-to-shrink touch effect, a slide in from below or out
 * downward that changes visibility, and a half-turn flip for an arrow icon. The touch extension
 * sends touch-down to a shrink and touch-up or cancel to a restore, both through the same scale
 * helper with the default duration.
 */
package com.dralania.mokeng.app.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

object AnimUtils {

    /**
     * 默认动画效果时长
     */
    const val DURATION = 300L

    /**
     * 点击缩放(压下缩小)
     */
    fun View.zoom() {
        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs alongside the scale effect.
        setOnTouchListener { v2, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> zoom(v2, false)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> zoom(v2, true)
            }
            false
        }
    }

    fun zoom(view: View, disZoom: Boolean = false) {
        val animatorSet = AnimatorSet()
        animatorSet.duration = DURATION
        // With disZoom false the scale runs from 1 to 0.9 for a press; with true it runs from 0.9
        // to 1, so a release jumps to 0.9 and then grows back to full size.
        val animatorX = ObjectAnimator.ofFloat(view, "scaleX", if (disZoom) 0.9f else 1f, if (disZoom) 1f else 0.9f)
        val animatorY = ObjectAnimator.ofFloat(view, "scaleY", if (disZoom) 0.9f else 1f, if (disZoom) 1f else 0.9f)
        animatorSet.playTogether(animatorX, animatorY)
        animatorSet.start()
    }

    /**
     * 从下方滑入显示或向下滑出隐藏
     */
    fun showOrGone(view: View, isShow: Boolean) {
        if (isShow) {
            // Only a GONE view is animated in, and an INVISIBLE view is left as it is; the start
            // offset of 2 makes the view begin two of its own heights below its place.
            if (view.visibility == View.GONE) {
                val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f)
                animation.duration = DURATION
                view.startAnimation(animation)
                view.visibility = View.VISIBLE
            }
        } else {
            if (view.visibility == View.VISIBLE) {
                val animation1 = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f)
                animation1.duration = DURATION
                view.startAnimation(animation1)
                view.visibility = View.GONE
            }
        }

    }

    fun rotateArrow(arrow: ImageView, flag: Boolean) {
        // With flag true the arrow turns from 0 to 180 degrees, and with false from 180 to 360,
        // about its centre; fillAfter keeps the end angle between calls, and width and height are
        // read at call time.
        val pvhR = RotateAnimation(if (flag) 0f else 180f, if (flag) 180f else 360f, arrow.width / 2f, arrow.height / 2f)
        pvhR.duration = 300
        pvhR.fillAfter = true
        arrow.startAnimation(pvhR)
    }
}
