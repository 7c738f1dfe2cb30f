/*
 * Fades ViewPager pages by their distance from the centre: alpha runs linearly from 1 at position
 * 0 to 0.5 at ±1 and stays at 0.5 beyond that.
 */
package com.dralania.mokeng.app.utils

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardTransformer : ViewPager.PageTransformer {

    companion object {
        private const val MIN_ALPHA = 0.5f
        private const val MAX_ALPHA = 1.0f
    }

    override fun transformPage(page: View, position: Float) {
        val absPos = Math.abs(position)
        if (absPos <= 1f) {
            // For position -0.4 the factor is 0.6, so alpha is 0.5 + 0.5 × 0.6 = 0.8.
            val factor = 1f - absPos
            page.alpha = MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * factor
        } else {
            page.alpha = MIN_ALPHA
        }
    }
}
