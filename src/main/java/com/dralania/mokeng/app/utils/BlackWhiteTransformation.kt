/*
 * Glide passes each loaded bitmap to transform, which draws it once onto a pooled bitmap of the
 * same size through a single colour filter. The disk cache key, equals and hashCode all come from
 * one fixed ID, so every instance counts as the same transformation and they share cached results.
 */
package com.dralania.mokeng.app.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that draws the image in greys, darkened (a sold-out blind box).
 */
class BlackWhiteTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The output keeps the source's width, height and config, and uses ARGB_8888 when the
        // config is null. outWidth and outHeight are not used, so nothing is resized here.
        val result = pool.get(toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val matrix = ColorMatrix().apply { setSaturation(0f) }
        // postConcat applies the scale after the desaturation, and it keeps alpha. A pixel of
        // 200,200,200 stays grey and becomes 140,140,140.
        matrix.postConcat(ColorMatrix().apply { setScale(0.7f, 0.7f, 0.7f, 1f) })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = ColorMatrixColorFilter(matrix)
        Canvas(result).drawBitmap(toTransform, 0f, 0f, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
    }

    /**
     * Any two instances are equal because there are no parameters, and this matches hashCode and
     * the constant disk key.
     */
    override fun equals(other: Any?): Boolean = other is BlackWhiteTransformation

    override fun hashCode(): Int = ID.hashCode()

    companion object {
        private const val ID = "com.dralania.mokeng.app.utils.BlackWhiteTransformation"
    }
}
