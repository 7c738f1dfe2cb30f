/*
 * Draws only a progress arc in the progress color, starting at 12 o'clock and sweeping clockwise
 * by mAngle, with no background disc, track or text. setProgress converts a 0–100 value to
 * degrees, assigns it at once and invalidates, so there is no animation between values.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dralania.mokeng.R

class CircleProgress3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    //圆环宽度
    private var borderWidth = 0
    //半径
    private var mRadius = 0f
    //进度条色
    private var progressColor = 0
    //弧线绘制区域
    private val progressF = RectF()
    //进度条角度 范围(0~360)
    private var mAngle = 0f
    //画笔
    private var mPaint = Paint()

    init {
        mPaint.isAntiAlias = true
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress)
        //下标 0:圆环宽度 3:进度条色
        borderWidth = ta.getDimensionPixelSize(0, 32)
        progressColor = ta.getColor(3, resources.getColor(R.color.custom_red))
        ta.recycle()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mRadius = Math.min(this.width / 2.0f, this.height / 2.0f)//取最短的长度为直径
        // The rect is inset by half the stroke width so the round-capped stroke stays within the
        // view; it is filled only while it is still empty.
        if (progressF.isEmpty) {
            progressF.set((width / 2 - mRadius + borderWidth / 2),
                (height / 2 - mRadius + borderWidth / 2),
                (width / 2 + mRadius - borderWidth / 2), (height / 2 + mRadius - borderWidth / 2))
        }
        mPaint.color = progressColor
        mPaint.style = Paint.Style.STROKE
        //圆角
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeWidth = borderWidth.toFloat()
        //start -90为默认角度
        canvas.drawArc(progressF, -90f, mAngle, false, mPaint)
    }

    companion object {
        //最大进度
        const val MAX_PROGRESS = 100
    }

    fun setProgress(progress: Int) {
        // A progress of 50 gives 180, the right half; any value above 100 draws a full circle and
        // any value below 0 draws nothing.
        val end: Float = if (progress < 0) 0f else {
            if (progress <= MAX_PROGRESS)
                360f * progress / MAX_PROGRESS
            else 360f
        }
        mAngle = end
        invalidate()
    }


}
