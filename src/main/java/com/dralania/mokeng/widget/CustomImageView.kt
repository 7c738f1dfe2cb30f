/*
 * Shows an image fetched from a stored URL and tints it gray while a finger is down. setImageUrl
 * keeps the last non-empty URL and starts a Glide load only while the view is attached. Detaching
 * clears the bitmap, and reattaching loads again from the kept URL, so a recycled or re-added view
 * gets its image back.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px

/**
 * ImageView that loads a center-cropped, rounded image from a URL while attached
 * and darkens while pressed.
 */
class CustomImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var url: String? = null
    private var mIsAttachedToWindow = false

    /**
     * mutate() gives this view its own drawable state, so the gray multiply filter does not tint
     * other views that share the same drawable. The filter is cleared on up or cancel. Touch
     * handling itself is still left to super.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                drawable?.let {
                    it.mutate()?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                drawable?.let {
                    it.mutate()?.clearColorFilter()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        mIsAttachedToWindow = true
        setImageUrl(url)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        mIsAttachedToWindow = false
        // Drops the shown image when the view leaves the window; onAttachedToWindow reloads it
        // from url.
        this.setImageBitmap(null);
        super.onDetachedFromWindow()
    }

    /**
     * A null or empty url is ignored, so the previous url and image stay. When the view is
     * detached, the url is only stored. While loading, a placeholder shows, then the image is
     * center-cropped before its corners are rounded by 8dp.
     */
    fun setImageUrl(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url
            if (isAttachedToWindow) {
                GlideArms.with(context)
                        .load(url)
                        .placeholder(R.drawable.shape_c_eeeeee_8)
                        .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8))))
                        .into(this)
            }
        }
    }
}
