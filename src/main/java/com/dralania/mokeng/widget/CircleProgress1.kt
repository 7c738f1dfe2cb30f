/*
 * Draws a circular progress indicator with four layers: a filled background disc, a faint full
 * ring, a bright arc whose sweep is mAngle, and optional centered text sized to fit. setProgress
 * stores the text, converts a 0–100 value to degrees and animates mAngle toward it over one
 * second. Each animation frame invalidates the view, so onDraw repaints from the current angle.
 * All shapes share the single mPaint, so each step sets the color first and then the alpha, style
 * and stroke it needs. The ring width and both colors come from the CircleProgress styled
 * attributes, read once in init.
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

class CircleProgress1 @JvmOverloads constructor(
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
    private val progressF =
        RectF()

    //进度条角度 范围(0~360)
    private var mAngle = 0f
    //文字
    private var centerString: String? = null
    //画笔
    private var mPaint = Paint()

    init {

        mPaint.isAntiAlias = true

        // Attributes are read by index from the CircleProgress styleable; the ring width falls
        // back to 32 px when the layout does not set it.
        val ta =

            context.obtainStyledAttributes(attrs, R.styleable.CircleProgress)

        //下标 0:圆环宽度 2:背景色 3:进度条色
        borderWidth =

            ta.getDimensionPixelSize(0, 32)
        circleColor =
            ta.getColor(2, resources.getColor(R.color.colorPrimary))
        progressColor =

            ta.getColor(3, resources.getColor(R.color.app_color_golden))

        ta.recycle()

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half of the shorter side, so a 200x120 view gets a radius of 60 and the disc fits both
        // ways.
        mRadius =

            Math.min(
                this.width / 2.0f,
                this.height / 2.0f
            )//取最短的长度为直径


        //画背景圆
        mPaint.setColor(circleColor)
        mPaint.setStyle(Paint.Style.FILL)
        mPaint.setAlpha(255)
        canvas.drawCircle(
            this.width / 2.0f,
            this.height / 2.0f,
            mRadius,
            mPaint
        )
        //画半透明圆环
        mPaint.setColor(progressColor)
        //设置线宽
        mPaint.setStrokeWidth(borderWidth.toFloat())
        mPaint.setStyle(Paint.Style.STROKE)
        // Alpha is set after the color because setting the color also replaces the alpha; 50 of
        // 255 makes this full ring a faint track under the progress arc.
        mPaint.setAlpha(50)
        // The rect is inset by half the stroke width on each side, so the stroke, which is
        // centered on the path, stays inside the disc. For a 200x200 view with border 32 it spans
        // 16,16 to 184,184. It is filled only while it is still empty.
        if (progressF.isEmpty) {
            progressF.set(
                (width / 2 - mRadius + borderWidth / 2),
                (height / 2 - mRadius + borderWidth / 2),
                (width / 2 + mRadius - borderWidth / 2), (height / 2 + mRadius - borderWidth / 2)
            )
        }
        //画圆弧
        canvas.drawArc(progressF, 0f, 360f, false, mPaint)


        //画圆环进度
        mPaint.alpha = 255
        mPaint.strokeCap = Paint.Cap.ROUND
        // Angles run clockwise from 3 o'clock, so -180 starts the sweep at 9 o'clock, and an
        // mAngle of 90 ends at 12 o'clock.
        canvas.drawArc(progressF, -180f, mAngle, false, mPaint)


        centerString?.let {
            //写字
            mPaint.style = Paint.Style.FILL
            // The text may use the view size minus the ring width on both sides.
            mPaint.textSize =
                calculateMaxTextSize(
                    it,
                    mPaint,
                    width - 2 * borderWidth,
                    height - 2 * borderWidth
                )
            mPaint.textAlign = Paint.Align.CENTER
            mPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/alibaba-puhuiti-heavy.ttf")
            //计算baseline,使文字居中展示
            val fontMetrics = mPaint.fontMetrics
            // Offset from the vertical center to the baseline. With top -20 and bottom 5 it is
            // 25/2 - 5 = 7.5, so the baseline sits 7.5 px below center and the glyph box is
            // centered.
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
        // Null or empty text yields size 0.
        if (text == null || paint == null || text.isEmpty()) {
            return 0f
        }

        // The size grows from 1 in steps of 1 until the text bounds reach 80% of the width or 38%
        // of the height, and the last size that fit is returned. If size 1 already fails, 0 is
        // returned.
        var textSize = 1f
        paint.textSize = textSize
        val rect =
            Rect()
        while (true) {
            paint.getTextBounds(text, 0, text.length, rect)
            // The strict < means a size whose bounds exactly hit a limit counts as too big.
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
        // The value is clamped to 0..360 degrees: 25 gives 90, -5 gives 0 and 150 gives 360.
        val end: Float = if (progress < 0) 0f else {
            if (progress <= MAX_PROGRESS)
                360f * progress / MAX_PROGRESS
            else 360f
        }
        // When the angle is unchanged no animation runs, but the view still redraws to show the
        // new text.
        if (end == mAngle) {
            invalidate()
            return
        }
        //属性动画
        val progressAnim = ValueAnimator.ofFloat(mAngle, end)
        progressAnim.interpolator = LinearInterpolator()
        progressAnim.duration = 1000
        progressAnim.addUpdateListener { animation ->
            mAngle = animation.animatedValue as Float
            invalidate()
        }
        progressAnim.start()
    }


}
