package com.dralania.mokeng.widget.avatarview

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation that crops an avatar to a circle of the target size. The context is accepted for the
 * callers' form and not needed.
 */
class CropCircleTransformation(context: Context?) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?): Boolean = other is CropCircleTransformation

    override fun hashCode(): Int = ID.hashCode()

    companion object {
        private const val ID = "com.dralania.mokeng.widget.avatarview.CropCircleTransformation.1"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
