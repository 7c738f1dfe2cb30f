/*
 * Draws the same layered indicator as the one-second version, but with different defaults and
 * timing. The background is transparent and the ring white unless attributes set them. The text
 * uses the fixed size dp2px(11) instead of being fitted, and progress changes animate over 20 ms.
 * setProgress stores the text and target angle, and each animator frame sets mAngle and
 * invalidates. onDraw then paints the disc, a faint full ring, the bright arc from 9 o'clock and
 * the centered text. Every shape shares one mPaint, so each step resets the properties it depends
 * on.
 */
package com.dralania.mokeng.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px

class CircleProgress2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    //圆环宽度
    private var borderWidth = 0
    //半径
    private var mRadius = 0f
    //背景色
    private var circleColor = 0
    //进度条色
    private var progressColor = 0
    //弧线绘制区域
    private val progressF = RectF()
    //进度条角度 范围(0~360)
    private var mAngle = 0f
    //文字
    private var centerString: String? = null
    //画笔
    private var mPaint = Paint()

    init {
        mPaint.isAntiAlias = true
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress)
        //下标 0:圆环宽度 2:背景色 3:进度条色
        borderWidth = ta.getDimensionPixelSize(0, 32)
        // These defaults apply only when attribute index 2 or 3 is absent from the layout.
        circleColor = ta.getColor(2, resources.getColor(R.color.transparent))
        progressColor = ta.getColor(3, resources.getColor(R.color.white))
        ta.recycle()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A 300x100 view gives a radius of 50.
        mRadius = Math.min(this.width / 2.0f, this.height / 2.0f)//取最短的长度为直径


        //画背景圆
        mPaint.color = circleColor
        mPaint.style = Paint.Style.FILL
        // Alpha is set after the color, because setting the color also sets the alpha.
        mPaint.alpha = 255
        canvas.drawCircle(this.width / 2.0f, this.height / 2.0f, mRadius, mPaint)
        //画半透明圆环
        mPaint.color = progressColor
        //设置线宽
        mPaint.strokeWidth = borderWidth.toFloat()
        mPaint.style = Paint.Style.STROKE
        // The faint track is drawn at 50 of 255 under the progress arc.
        mPaint.alpha = 50
        // Inset by half the stroke so the ring stays inside the disc; for a 100x100 view with
        // border 10 the rect spans 5,5 to 95,95.
        if (progressF.isEmpty) {
            progressF.set((width / 2 - mRadius + borderWidth / 2),
                (height / 2 - mRadius + borderWidth / 2),
                (width / 2 + mRadius - borderWidth / 2), (height / 2 + mRadius - borderWidth / 2))
        }
        //画圆弧
        canvas.drawArc(progressF, 0f, 360f, false, mPaint)


        //画圆环进度
        mPaint.alpha = 255
        mPaint.strokeCap = Paint.Cap.ROUND
        // The arc is drawn over the track, clockwise from 9 o'clock; an mAngle of 180 covers the
        // top half.
        canvas.drawArc(progressF, -180f, mAngle, false, mPaint)
        centerString?.let {
            //写字
            mPaint.style = Paint.Style.FILL
            mPaint.textSize = dp2px(11).toFloat()
            mPaint.textAlign = Paint.Align.CENTER
            mPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/alibaba-puhuiti-heavy.ttf")
            //计算baseline,使文字居中展示
            val fontMetrics = mPaint.fontMetrics
            // Same baseline offset as the fitted version: it centers the text's top-to-bottom box
            // on height/2.
            val distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
            val baseline = height / 2.0f + distance
            canvas.drawText(it, width / 2f, baseline, mPaint)
        }


    }

    //计算文字大小
    private fun calculateMaxTextSize(
        text: String?,
        paint: Paint?,
        width: Int,
        height: Int
    ): Float {
        if (text == null || paint == null) {
            return 0f
        }

        var textSize = 1f
        val rect =
            Rect()
        while (true) {
            paint.getTextBounds(text, 0, text.length, rect)
            if (!(rect.width() < width * 0.80 && rect.height() < height * 0.38)) {
                return textSize - 1f
            }
            textSize += 1f
            paint.textSize = textSize
        }
    }

    companion object {
        //最大进度
        const val MAX_PROGRESS = 100
    }

    fun setProgress(progress: Int,centerText : String) {
        centerString = centerText
        // Clamped to 0..360 degrees, so a progress of 40 gives 144.
        val end: Float = if (progress < 0) 0f else {
            if (progress <= MAX_PROGRESS)
                360f * progress / MAX_PROGRESS
            else 360f
        }
        // An unchanged angle still redraws, so the new center text appears.
        if (end == mAngle) {
            invalidate()
            return
        }
        //属性动画
        val progressAnim = ValueAnimator.ofFloat(mAngle, end)
        progressAnim.interpolator = LinearInterpolator()
        // 20 ms lasts about one or two frames, so the arc nearly jumps to its target.
        progressAnim.duration = 20
        progressAnim.addUpdateListener { animation ->
            mAngle = animation.animatedValue as Float
            invalidate()
        }
        progressAnim.start()
    }
}
