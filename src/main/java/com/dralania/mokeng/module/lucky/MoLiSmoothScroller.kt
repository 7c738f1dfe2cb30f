/*
 * Smooth scroller for the center list that aligns the target's start edge with the list's start
 * and scrolls at a density-scaled speed.
 */
package com.dralania.mokeng.module.lucky

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class MoLiSmoothScroller(private val recyclerView: RecyclerView, context: Context?) :
    LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Milliseconds per pixel; for example, at 480 dpi this is 0.125 ms, so 1000 px take about
        // 125 ms.
        return 60f / displayMetrics.densityDpi
    }


    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Moves the view so that its start edge lands on the box's start edge.
        return (boxStart - viewStart)
    }
}
