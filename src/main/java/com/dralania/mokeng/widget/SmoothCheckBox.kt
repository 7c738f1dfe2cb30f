/*
 * Draws a round check box from one value, fraction, which runs from 0 (grey outline only) to 1
 * (full red disc with a white tick). setChecked(Boolean, Boolean) either jumps fraction to its end
 * value or animates it, and onDraw reads it. The Checkable setChecked never animates, while toggle
 * always does. Detaching from the window stops any animation and snaps fraction to match the
 * state.
 */
package com.dralania.mokeng.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/**
 * Round check box that fills and draws a tick when checked, optionally animated. It only shows a state: the list
 * rows own the selection and set it through [setChecked].
 */
class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), Checkable {

    private val density = resources.displayMetrics.density
    private var checked = false
    /** 0 = unchecked look, 1 = checked look. */
    private var fraction = 0f
    private var animator: ValueAnimator? = null
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF4D4F") }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = Color.parseColor("#CCCCCC")
    }
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.WHITE
    }
    private val tick = Path()

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        setChecked(checked, false)
    }

    override fun toggle() {
        setChecked(!checked, true)
    }

    /**
     * Sets the state; with [animate] the change fades in over 200 ms, otherwise it shows at once.
     */
    fun setChecked(checked: Boolean, animate: Boolean) {
        // Cancelling first stops an earlier animation from writing fraction after the new state is
        // set.
        animator?.cancel()
        this.checked = checked
        val target = if (checked) 1f else 0f
        // The animation starts from the current fraction, so a reversal mid-way carries on from
        // the current look. If fraction already equals the target, the else branch just redraws.
        if (animate && fraction != target) {
            animator = ValueAnimator.ofFloat(fraction, target).apply {
                duration = 200
                addUpdateListener {
                    fraction = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            fraction = target
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view asks for a 20 dp square; resolveSize lets an exact or smaller size from the
        // parent win.
        val size = (20 * density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // The stroke width is subtracted so the outline fits inside the view. At density 2, a 40
        // px view gives a radius of 20 - 3 = 17.
        val radius = minOf(width, height) / 2f - strokePaint.strokeWidth
        if (radius <= 0) return
        canvas.drawCircle(cx, cy, radius, strokePaint)
        if (fraction > 0f) {
            fillPaint.alpha = (255 * fraction).toInt()
            // The disc grows from 60% to full radius while it fades in. At fraction 0.5 its radius
            // is 0.8 × 17 = 13.6 px and its alpha is 127.
            canvas.drawCircle(cx, cy, radius * (0.6f + 0.4f * fraction), fillPaint)
            tick.reset()
            tick.moveTo(cx - radius * 0.45f, cy)
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f)
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f)
            tickPaint.alpha = (255 * fraction).toInt()
            canvas.drawPath(tick, tickPaint)
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        fraction = if (checked) 1f else 0f
        super.onDetachedFromWindow()
    }
}
