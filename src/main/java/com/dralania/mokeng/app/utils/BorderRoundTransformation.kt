/*
 * transform builds one rounded path from the bitmap's own size and fills it with the source
 * through a clamped BitmapShader. When borderWidth is positive, it then strokes the same path in
 * borderColor. All five shape parameters feed the disk cache key, equals and hashCode, so
 * instances that differ in any one of them are cached apart.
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
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that rounds the corners named in corners (bits: 1 top left, 2 top right,
 * 4 bottom right, 8 bottom left; 15 all) by radius, inset by margin, and draws a border of
 * borderWidth in borderColor along the edge.
 */
class BorderRoundTransformation(
    context: Context?,
    private val radius: Int,
    private val margin: Int,
    private val borderWidth: Int,
    private val borderColor: Int,
    private val corners: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The result uses ARGB_8888 with alpha on, because the area outside the rounded path and
        // the margin stays transparent. The result has the source's size, since outWidth and
        // outHeight are ignored.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val half = borderWidth / 2f
        // The rect is inset by margin plus half the border width, because the stroke straddles the
        // path and must end at the margin. With margin 0 and borderWidth 4 on a bitmap 100 px
        // wide, the rect runs from 2 to 98 and the stroke covers 0 to 100.
        val rect = RectF(margin + half, margin + half, width - margin - half, height - margin - half)
        val path = roundPath(rect, radius.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The shader maps the source at its own size and position, so the path cuts the image in
        // place rather than scaling it into the inset rect.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawPath(path, paint)
        if (borderWidth > 0) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG)
            border.style = Paint.Style.STROKE
            border.strokeWidth = borderWidth.toFloat()
            border.color = borderColor
            canvas.drawPath(path, border)
        }
        return result
    }

    private fun roundPath(rect: RectF, r: Float): Path {
        // addRoundRect takes an x and a y radius per corner, ordered top-left, top-right,
        // bottom-right, bottom-left. A corner whose bit is clear gets 0 and stays square, so
        // corners 3 rounds only the two top corners.
        fun radiusOf(bit: Int) = if (corners and bit != 0) r else 0f
        val radii = floatArrayOf(
            radiusOf(1), radiusOf(1), radiusOf(2), radiusOf(2),
            radiusOf(4), radiusOf(4), radiusOf(8), radiusOf(8)
        )
        return Path().apply { addRoundRect(rect, radii, Path.Direction.CW) }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Commas separate the values so that different parameter sets can't run together. For
        // example, radius 1 with margin 23 and radius 12 with margin 3 give different keys.
        messageDigest.update("$ID$radius,$margin,$borderWidth,$borderColor,$corners".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean =
        other is BorderRoundTransformation && other.radius == radius && other.margin == margin &&
            other.borderWidth == borderWidth && other.borderColor == borderColor && other.corners == corners

    override fun hashCode(): Int = "$ID$radius,$margin,$borderWidth,$borderColor,$corners".hashCode()

    companion object {
        private const val ID = "com.dralania.mokeng.app.utils.BorderRoundTransformation"
    }
}
