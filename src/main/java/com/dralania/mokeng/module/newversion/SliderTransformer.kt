package com.dralania.mokeng.module.newversion

import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Stacks the next pages behind the current one, each a little smaller, fainter and further
 * back, while the current page fades out as it leaves to the left. Only the first
 * offscreenPageLimit - 1 pages after the current one are stacked; pages further away are left
 * untransformed.
 */
class SliderTransformer(private val offscreenPageLimit: Int) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.apply {
            // Pages further from the current one are drawn below it.
            ViewCompat.setElevation(page, -abs(position))

            val scaleFactor = -SCALE_FACTOR * position + DEFAULT_SCALE
            val alphaFactor = -ALPHA_FACTOR * position + DEFAULT_ALPHA

            when {
                position <= 0f -> {
                    translationX = DEFAULT_TRANSLATION_X
                    scaleX = DEFAULT_SCALE
                    scaleY = DEFAULT_SCALE
                    alpha = DEFAULT_ALPHA + position
                }
                position <= offscreenPageLimit - 1 -> {
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    // Pulls the page back over the current one so only its edge shows.
                    translationX = -(width / DEFAULT_TRANSLATION_FACTOR) * position
                    alpha = alphaFactor
                }
                else -> {
                    translationX = DEFAULT_TRANSLATION_X
                    scaleX = DEFAULT_SCALE
                    scaleY = DEFAULT_SCALE
                    alpha = DEFAULT_ALPHA
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_TRANSLATION_X = 0f
        private const val DEFAULT_TRANSLATION_FACTOR = 1.2f
        private const val SCALE_FACTOR = 0.14f
        private const val DEFAULT_SCALE = 1f
        private const val ALPHA_FACTOR = 0.3f
        private const val DEFAULT_ALPHA = 1f
    }
}
