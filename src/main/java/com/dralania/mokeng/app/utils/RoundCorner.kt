/*
 * Glide bitmap transformation that clips an image to a rectangle with a separate radius for each
 * corner. Radii come in as dp and are converted to pixels once, at construction. transform then
 * paints the source through a shader inside a rounded path on a pooled bitmap of the same size.
 * equals, hashCode and the disk cache key let Glide tell instances apart, so images with different
 * rounding are cached separately.
 */
package com.dralania.mokeng.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * @param leftTop    左上角圆角半径(dp)
 * @param rightTop   右上角圆角半径(dp)
 * @param rightBottom 右下角圆角半径(dp)
 * @param leftBottom   左下角圆角半径(dp)
 */
class RoundCorner(context: Context, leftTop: Float = 0f, rightTop: Float = 0f, rightBottom: Float = 0f,leftBottom: Float = 0f) : BitmapTransformation() {
    /**
     * Built from the dp arguments, not the pixel fields, because constructor parameters shadow the
     * properties in initializers; leftBottom comes before rightBottom here.
     */
    private val ID = "com.dralania.mokeng.app.utils.RoundCorner$leftTop$rightTop$leftBottom$rightBottom"
    fun dip2px(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel for non-negative input, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (dp * scale + 0.5f).toInt()
    }

    private val leftTop: Float =dip2px(context,leftTop).toFloat()

    private val rightTop: Float =dip2px(context,rightTop).toFloat()

    private val leftBottom: Float =dip2px(context,leftBottom).toFloat()

    private val rightBottom: Float =dip2px(context,rightBottom).toFloat()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        val width = toTransform.width
        val height = toTransform.height
        // The output keeps the source's size, and outWidth and outHeight are not used; ARGB_8888
        // with alpha lets the cut-off corners stay transparent.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Holds four x/y radius pairs in Path's clockwise order, starting at the top-left:
        // top-left, top-right, bottom-right, bottom-left.
        val radii = floatArrayOf(leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom)
        val path = Path()
        //给path设置rect和radii
        path.addRoundRect(rectF, radii, Path.Direction.CW)
        //绘制path
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return (other is RoundCorner) &&
                leftTop == other.leftTop &&
                rightTop == other.rightTop &&
                leftBottom == other.leftBottom &&
                rightBottom == other.rightBottom
    }

    override fun hashCode(): Int {
        return (ID.hashCode() +
                leftTop.hashCode() +
                rightTop.hashCode() +
                leftBottom.hashCode() +
                rightBottom.hashCode())
    }

    /**
     * Declared after ID, and initializers run in declaration order, so ID is already set here.
     */
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
