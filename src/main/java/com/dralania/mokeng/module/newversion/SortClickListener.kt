/*
 * Opens the sort popup. A click collapses the app bar, then after 300 ms shows the popup anchored
 * to the sort layout. If the popup was not already showing, it also tints the sort bar and turns
 * the sort arrow from 0 to 180 degrees over 300 ms.
 */
package com.dralania.mokeng.module.newversion

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.appbar.AppBarLayout
import com.dralania.mokeng.R

internal class SortClickListener(private val activity: MKLuckyListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(false)
        // The 300 ms delay means the popup is anchored after the app bar collapse has begun.
        v.postDelayed({
            if (!activity.mPopupSort.isShowing) { // 没显示的时候才播放动画
                activity.findViewById<LinearLayout>(R.id.moli_sort_layout_container).setBackgroundColor(Color.parseColor("#436EB6"))
                ValueAnimator.ofFloat(0f, 180f).apply {
                    duration = 300
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        activity.findViewById<ImageView>(R.id.moli_sort_image).rotation = value
                    }
                }.start()
            }
            // Runs whether or not the popup was already showing; only the tint and the arrow
            // animation depend on that check.
            activity.mPopupSort.showPopupWindow(activity.findViewById<LinearLayout>(R.id.moli_sort_layout))
        }, 300)
    }
}
