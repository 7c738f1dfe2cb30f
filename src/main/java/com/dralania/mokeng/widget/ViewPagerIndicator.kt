package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Page dots under a banner or a paged list. [setViewPager] sizes it for a number of pages and returns it as the
 * pager's page-change listener; [onPageSelected] moves the highlighted dot.
 */
class ViewPagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private val density = resources.displayMetrics.density
    private val dotRadius = 3 * density
    private val spacing = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var current = 0
    private var loop = false

    /**
     * Shows [count] dots with the first one selected. With [loop], pages of a looping pager (which numbers them
     * past [count]) map back onto the dots.
     */
    fun setViewPager(count: Int, loop: Boolean): ViewPagerIndicator {
        this.count = count
        this.loop = loop
        current = 0
        visibility = if (count > 1) VISIBLE else INVISIBLE
        requestLayout()
        invalidate()
        return this
    }

    /**
     * Shows one dot per page of [viewPager]'s adapter and follows the pager's page changes.
     */
    fun attachViewPager(viewPager: ViewPager): ViewPagerIndicator {
        viewPager.addOnPageChangeListener(this)
        return setViewPager(viewPager.adapter?.count ?: 0, false)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        if (count <= 0) return
        current = if (loop) Math.floorMod(position, count) else position.coerceIn(0, count - 1)
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (paddingTop + paddingBottom + dotRadius * 2 + 8 * density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (count <= 1) return
        val total = count * dotRadius * 2 + (count - 1) * spacing
        var cx = (width - total) / 2 + dotRadius
        val cy = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) Color.parseColor("#333333") else Color.parseColor("#D8D8D8")
            canvas.drawCircle(cx, cy, dotRadius, paint)
            cx += dotRadius * 2 + spacing
        }
    }
}
