/*
 * Draws a grey rounded track across the padded area and, over it, a red rounded bar whose width is
 * progress percent of the track. setProgress clamps the value and asks for a redraw. onMeasure
 * makes the wanted height a 6 dp bar plus vertical padding.
 */
package com.dralania.mokeng.widget.strapprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Rounded horizontal bar showing a percentage (0..100), e.g. how much of a lucky product's stock is gone.
 */
class BootstrapProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F2F2F2") }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF4D4F") }
    private val rect = RectF()
    private var progress = 0

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped, so 130 draws as 100 and -5 as 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize((6 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // The radius is half the bar height, so both ends are fully round.
        val radius = (bottom - top) / 2
        rect.set(left, top, right, bottom)
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (progress > 0) {
            // The fill width is progress/100 of the track: a 200 px track at 35 gives 70 px. At 0
            // nothing is drawn over the track.
            rect.set(left, top, left + (right - left) * progress / 100f, bottom)
            canvas.drawRoundRect(rect, radius, radius, barPaint)
        }
    }
}
