package com.dralania.mokeng.app.utils

import android.content.Context

/**
 * A ScaleTransitionPagerTitleView that shrinks further (to 60 %) and scales from its bottom edge,
 * so the titles stay on one baseline.
 */
class ScaleTransitionPagerTitleView1(context: Context?) : ScaleTransitionPagerTitleView(context) {
    init {
        minScale = 0.6f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pivotX = w / 2f
        pivotY = h.toFloat()
    }
}
