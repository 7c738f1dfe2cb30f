/*
 * Splits the width inside the padding into equal cells, one per title. In each cell's centre it
 * draws a dot, with a line from the previous dot and the title below. Each part's colour comes
 * from comparing its index with position. Setting title remeasures and redraws; setting position
 * only redraws.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of order steps: a dot per step joined by a line, with the step's title under it. Steps before [position]
 * are done, the step at [position] is the current one, later steps are still to come; a position past the last
 * step marks every step done.
 */
class StepsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    var title: Array<String> = emptyArray()
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    var position: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val doneColor = Color.parseColor("#333333")
    private val todoColor = Color.parseColor("#CCCCCC")
    private val dotRadius = 5 * density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 1.5f * density }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * density
        textAlign = Paint.Align.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val fm = textPaint.fontMetrics
        // The height fits the dot, an 8 dp gap and one line of title text.
        val wanted = (paddingTop + paddingBottom + dotRadius * 2 + 8 * density + (fm.descent - fm.ascent)).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val count = title.size
        if (count == 0) return
        // With 300 px inside the padding and three titles, each cell is 100 px wide, so the dots
        // sit at 50, 150 and 250.
        val cell = (width - paddingLeft - paddingRight).toFloat() / count
        val cy = paddingTop + dotRadius
        val textY = cy + dotRadius + 8 * density - textPaint.fontMetrics.ascent
        for (i in 0 until count) {
            val cx = paddingLeft + cell * i + cell / 2
            if (i > 0) {
                // The segment leading into step i counts as done once step i is reached. Each line
                // stops one dot radius short of the dots at its ends.
                linePaint.color = if (i <= position) doneColor else todoColor
                canvas.drawLine(cx - cell + dotRadius, cy, cx - dotRadius, cy, linePaint)
            }
            val color = if (i <= position) doneColor else todoColor
            dotPaint.color = color
            // The current step is a ring drawn one dp smaller, so its 2 dp stroke ends at the
            // normal dot's edge, and its title is bold. A negative position leaves every step
            // grey.
            dotPaint.style = if (i == position) Paint.Style.STROKE else Paint.Style.FILL
            dotPaint.strokeWidth = 2 * density
            canvas.drawCircle(cx, cy, if (i == position) dotRadius - density else dotRadius, dotPaint)
            textPaint.color = color
            textPaint.isFakeBoldText = i == position
            canvas.drawText(title[i], cx, textY, textPaint)
        }
    }
}
