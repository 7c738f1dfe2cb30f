/*
 * Paints a blurred, rounded rectangle behind each visible child before the children are drawn, so
 * the children cover it and the blur shows around their edges. setDrawShadow switches this on and
 * off, and setShadowColor picks the colour; each redraws at once.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout that can draw a coloured glow around its children, for the rare results of a draw.
 */
class ShadowContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val shadowRadius = 8 * density
    private val cornerRadius = 8 * density
    private var drawShadow = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val rect = RectF()

    init {
        setWillNotDraw(false)
        // The glow is drawn with a blur shadow, which needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setShadowColor(Color.parseColor("#66000000"))
    }

    fun setShadowColor(color: Int) {
        paint.color = color
        // The same colour is used for the fill and for the 8 dp shadow with no offset, so the glow
        // spreads evenly on all sides.
        paint.setShadowLayer(shadowRadius, 0f, 0f, color)
        invalidate()
    }

    fun setDrawShadow(drawShadow: Boolean) {
        this.drawShadow = drawShadow
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (drawShadow) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility != VISIBLE) continue
                // Child bounds are already in this container's coordinates, so the rectangle
                // matches each child exactly. Invisible and gone children get no glow.
                rect.set(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat())
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
            }
        }
        super.dispatchDraw(canvas)
    }
}
