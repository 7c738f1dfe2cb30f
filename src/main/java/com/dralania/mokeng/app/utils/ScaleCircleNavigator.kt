/*
 * Draws one circle per page, taking each radius from radii and deriving the colour from that
 * radius, so only radii needs updating as pages move. onPageScrolled and onPageSelected rewrite
 * radii and redraw. Setting circleCount rebuilds radii and remeasures. Measuring, drawing and
 * hit-testing all use the same slot width of two maxRadius plus circleSpacing.
 */
package com.dralania.mokeng.app.utils

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import kotlin.math.abs

/**
 * A row of dots for a MagicIndicator: the dot of the page shown is larger and in the selected
 * colour, and the dots blend as the pages scroll. A tap on a dot reports its index.
 */
class ScaleCircleNavigator(context: Context?) : View(context), IPagerNavigator {
    private val density = resources.displayMetrics.density
    private val minRadius = 3 * density
    private val maxRadius = 4 * density
    private val circleSpacing = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argb = ArgbEvaluator()
    /**
     * radii has circleCount entries after notifyDataSetChanged; onDraw falls back to minRadius for
     * any missing entry.
     */
    private var radii = FloatArray(0)
    private var normalCircleColor = 0xFFCCCCCC.toInt()
    private var selectedCircleColor = 0xFF333333.toInt()
    private var listener: OnCircleClickListener? = null
    private var currentIndex = 0

    var circleCount = 0
        set(value) {
            field = value
            currentIndex = 0
            notifyDataSetChanged()
        }

    interface OnCircleClickListener {
        fun onClick(index: Int)
    }

    fun setNormalCircleColor(color: Int) {
        normalCircleColor = color
        invalidate()
    }

    fun setSelectedCircleColor(color: Int) {
        selectedCircleColor = color
        invalidate()
    }

    fun setCircleClickListener(listener: OnCircleClickListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (circleCount <= 0) 0 else
            (circleCount * maxRadius * 2 + (circleCount - 1) * circleSpacing + paddingLeft + paddingRight).toInt()
        val height = (maxRadius * 2 + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        // Dots are centred in the whole width, ignoring padding. Each x is the centre of a slot,
        // so a smaller dot stays centred in its slot.
        val total = circleCount * maxRadius * 2 + (circleCount - 1).coerceAtLeast(0) * circleSpacing
        var x = (width - total) / 2f + maxRadius
        for (i in 0 until circleCount) {
            val radius = radii.getOrElse(i) { minRadius }
            // fraction is 0 at minRadius and 1 at maxRadius, which blends the colour from normal
            // to selected.
            val fraction = (radius - minRadius) / (maxRadius - minRadius)
            paint.color = argb.evaluate(fraction, normalCircleColor, selectedCircleColor) as Int
            canvas.drawCircle(x, centerY, radius, paint)
            x += maxRadius * 2 + circleSpacing
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && circleCount > 0) {
            val total = circleCount * maxRadius * 2 + (circleCount - 1) * circleSpacing
            val start = (width - total) / 2f
            val step = maxRadius * 2 + circleSpacing
            // A tap is mapped to a slot by dividing its offset from the first slot's left edge by
            // the slot width. The event.x >= start check is needed because toInt turns small
            // negative values into 0.
            val index = ((event.x - start) / step).toInt()
            if (event.x >= start && index in 0 until circleCount) {
                listener?.onClick(index)
            }
            performClick()
        }
        // Returning true for every event keeps the later events of the gesture, including
        // ACTION_UP, coming to this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (circleCount <= 0) return
        for (i in 0 until circleCount) {
            radii[i] = when (i) {
                // Example: position 2 at offset 0.25 gives dot 2 maxRadius minus a quarter of the
                // range, and dot 3 minRadius plus a quarter.
                position -> maxRadius - (maxRadius - minRadius) * abs(positionOffset)
                position + 1 -> minRadius + (maxRadius - minRadius) * abs(positionOffset)
                else -> minRadius
            }
        }
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        currentIndex = position
        if (circleCount <= 0) return
        for (i in 0 until circleCount) radii[i] = if (i == position) maxRadius else minRadius
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onAttachToMagicIndicator() {}

    override fun onDetachFromMagicIndicator() {}

    override fun notifyDataSetChanged() {
        radii = FloatArray(circleCount) { if (it == currentIndex) maxRadius else minRadius }
        requestLayout()
        invalidate()
    }
}
