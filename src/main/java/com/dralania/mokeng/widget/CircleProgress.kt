/*
 * Draws a circular progress indicator in layers: a fading pulse disc, a filled inner disc, a faint
 * full track ring, a progress arc that starts at the left, and an optional centered icon.
 * setProgress clamps its input to 0–360 degrees and animates mAngle there. When a run to full
 * progress ends while the view is attached, a Handler-posted heartbeat restarts the two-second
 * mAnimator back to back. Through onAnimationUpdate, mAnimator sets mFraction, which grows the
 * pulse disc and fades it out. setProgress and detaching stop the heartbeat, and attaching resumes
 * it when the arc is already full.
 */
package com.dralania.mokeng.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import com.dralania.mokeng.R

/**
 * 带动画效果的圆形进度控件，custom:pgdf
 */
class CircleProgress
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle), ValueAnimator.AnimatorUpdateListener {
    /**
     * 当前进度对应的角度，[0-360]
     */
    private var mAngle = 0f

    /**
     * 内部圆的半径
     */
    private var mRadius: Float = 0f

    // One paint serves every layer, so each step in onDraw sets its own color, alpha and style
    // before drawing.
    private var mPaint = Paint()

    /**
     * 中心默认logo图标
     */
    private var centerBitmap: Bitmap? = null

    /**
     * 内部圆半径占视图半宽（高）的比例
     */
    private var centerCirclePercent = 0.7f


    // Both rectangles are filled on the first draw that finds them empty, and later draws reuse
    // them.
    private val centerIconF = RectF()
    private val progressF = RectF()

    private var mHandler: Handler? = Handler()

    /**
     * 动画的当前时间的百分比的值
     */
    private var mFraction = 0f

    /**
     * 外环进度条宽度，默认32px
     */
    private var borderWidth: Int = 0

    /**
     * 整个圆的背景色，默认主题色
     */
    @ColorInt
    private var circleColor: Int = 0

    /**
     * 进度选中部分的扇形背景色，默认深主题色
     */
    @ColorInt
    private var progressColor: Int = 0

    init {
        mPaint.isAntiAlias = true
        // Unset attributes fall back to a 32px border and the primary theme colors. The optional
        // drawable is rasterized once into centerBitmap.
        with(context.obtainStyledAttributes(attrs, R.styleable.CircleProgress)) {
            borderWidth = getDimensionPixelSize(R.styleable.CircleProgress_pgdf_border_width, 32)
            circleColor = getColor(R.styleable.CircleProgress_pgdf_circle_color, resources.getColor(R.color.colorPrimary))
            progressColor = getColor(R.styleable.CircleProgress_pgdf_progress_color, resources.getColor(R.color.colorPrimaryDark))
            val drawable = getDrawable(R.styleable.CircleProgress_pgdf_circle_bg)
            centerBitmap = if (drawable != null) drawableToBitmap(drawable) else null
            recycle()
        }
    }

    /**
     * 绘制顺序：
     * （1）绘制整个圆的背景
     * （2）绘制带进度的扇形
     * （3）绘制中间默认logo图标
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Example: a 200x200 view gives mRadius 70. At mFraction 0.5, the pulse disc below then
        // has radius 70 + (100 − 70) × 0.5 = 85 and alpha 127.
        mRadius = Math.min(width / 2f, height / 2f) * centerCirclePercent

        /*绘制整个圆的背景*/
        mPaint.color = progressColor
        mPaint.style = Paint.Style.FILL
        mPaint.alpha = (255 - 255 * mFraction).toInt()//渐变消失
        canvas.drawCircle(width / 2f, height / 2f, mRadius + (Math.min(width, height) / 2 - mRadius) * mFraction, mPaint)

        /*绘制内部圆*/
        mPaint.color = circleColor
        mPaint.alpha = 255
        canvas.drawCircle(width / 2f, height / 2f, mRadius, mPaint)

        /*绘制外部圆环*/
        mPaint.color = progressColor
        mPaint.strokeWidth = borderWidth.toFloat()
        mPaint.style = Paint.Style.STROKE
        mPaint.alpha = 50
        if (progressF.isEmpty) {
            // The rectangle is inset by half the stroke width so the ring's stroke ends at the
            // inner circle's edge. With a 32px border, it sits 16px inside mRadius.
            progressF.set(width / 2 - mRadius + borderWidth / 2, height / 2 - mRadius + borderWidth / 2, width / 2 + mRadius - borderWidth / 2, height / 2 + mRadius - borderWidth / 2)
        }
        canvas.drawArc(progressF, 0f, 360f, false, mPaint)

        /*绘制带进度的扇形*/
        mPaint.alpha = 255
        mPaint.strokeCap = Paint.Cap.ROUND
        // The arc starts at −180°, the left side of the circle, and sweeps mAngle degrees
        // clockwise. The round cap stays set on the paint for later draws.
        canvas.drawArc(progressF, -180f, mAngle, false, mPaint)

        /*绘制中间默认logo图标*/
        centerBitmap?.let { bm ->
            if (centerIconF.isEmpty) {
                centerIconF.set(width / 2f - mRadius / 2f, height / 2f - mRadius / 2f, width / 2f + mRadius / 2f, height / 2f + mRadius / 2f)
            }
            canvas.drawBitmap(bm, null, centerIconF, mPaint)
        }
    }

    /**
     * 动画时长：2s
     */
    @SuppressLint("Recycle")
    private val mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(HEART_BEAT_RATE).apply {
        addUpdateListener(this@CircleProgress)
    }

    private lateinit var heartBeatRunnable: Runnable
    private var progressAnimator: ValueAnimator? = null
    fun setProgress(pro: Int) {
        // Stops any running progress animation, pulse and heartbeat before the new target is applied.
        progressAnimator?.let { old -> progressAnimator = null; old.cancel() }
        mAnimator.cancel()
        mFraction = 0f
        mHandler?.removeCallbacks(heartBeatRunnable)
        var progress: Float
        // Example: 25 maps to 25 × 360 / 100 = 90 degrees, anything above 100 maps to 360, and
        // negatives map to 0.
        progress = if (pro < 0) {
            0f
        } else if (pro > MAX_PROGRESS) {
            360f
        } else {
            pro * 360f / MAX_PROGRESS
        }
        // An unchanged target skips the animation. At full progress, the heartbeat removed just
        // above is posted again.
        if (progress == mAngle) {
            if (mAngle == 360f) mHandler?.post(heartBeatRunnable)
            return
        }
        val animator = ValueAnimator.ofFloat(mAngle, progress)
        /**
         * 匀速插值器：它的变化率是恒定的
         */
        animator.interpolator = LinearInterpolator()
        // Every change takes three seconds, whatever the angular distance.
        animator.duration = 3000
        animator.addUpdateListener {
            mAngle = it.animatedValue as Float
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
                // The check uses the raw argument, so any value of 100 or more starts the
                // heartbeat, but only for the latest animator while the view is attached.
                if (animation === progressAnimator && pro >= MAX_PROGRESS && isAttachedToWindow){//此处才进行进度为100时的圆跳动，否则为动画效果
                    mHandler?.removeCallbacks(heartBeatRunnable)
                    mHandler?.post(heartBeatRunnable)
                }
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
        })
        progressAnimator = animator
        animator.start()
    }


    init {
        // Reposts itself every HEART_BEAT_RATE, matching mAnimator's duration, so pulses run back
        // to back until setProgress or detaching from the window removes it.
        heartBeatRunnable = object : Runnable {
            override fun run() {
                this@CircleProgress.start()
                mHandler?.postDelayed(this, HEART_BEAT_RATE)
            }
        }
    }

    private fun start() {
        // Calling start on a running ValueAnimator restarts it from 0, so each heartbeat begins a
        // fresh pulse.
        mAnimator.start()
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The pulse resumes after reattaching only when the arc is full and not mid-animation.
        // Removing the callback first keeps a single chain of posts.
        if (mAngle == 360f && progressAnimator?.isRunning != true) {
            mHandler?.removeCallbacks(heartBeatRunnable)
            mHandler?.post(heartBeatRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        mHandler?.removeCallbacks(heartBeatRunnable)
        // Resetting mFraction means the next draw shows no leftover pulse.
        mAnimator.cancel()
        mFraction = 0f
        super.onDetachedFromWindow()
    }

    companion object {
        const val MAX_PROGRESS = 100

        /**
         * 心跳间隔：2s
         */
        const val HEART_BEAT_RATE = 2000L
    }

    /**
     * 将Drawable转成Bitmap
     *
     * @param d
     * @return
     */
    private fun drawableToBitmap(d: Drawable): Bitmap? {
        val bitmap = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight,
                if (d.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        d.draw(canvas)
        return bitmap
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Only mAnimator registers this listener, so mFraction follows the pulse from 0 to 1 over
        // two seconds.
        mFraction = (animation.animatedValue as Float)
        invalidate()
    }

}
