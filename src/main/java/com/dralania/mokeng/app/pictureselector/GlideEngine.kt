/*
 * Serves one shared engine through createGlideEngine. Each loader first checks canLoad and
 * silently skips a finishing or destroyed Activity, while any other context always loads. Plain
 * and long images load as given. Folder thumbnails and grid cells get a fixed pixel size, a center
 * crop and the picker's placeholder. GIFs load as animated images.
 */
package com.dralania.mokeng.app.pictureselector

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.R
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Loads PictureSelector's images with Glide. Long images are shown in the plain ImageView too.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!canLoad(context)) return
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Hides the long-image view and shows the plain one. The loading indicator is hidden right
        // after the request starts, not when the image arrives.
        longImageView?.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        loadImage(context, url, imageView)
        callback?.onHideLoading()
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?
    ) {
        // Same as the five-argument form, with no callback.
        loadImage(context, url, imageView, longImageView, null)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        if (!canLoad(context)) return
        // asBitmap decodes a single frame, so an animated file shows still here, at 180 by 180
        // pixels.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop()
            .placeholder(R.drawable.picture_image_placeholder).into(imageView)
    }

    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        if (!canLoad(context)) return
        Glide.with(context).asGif().load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!canLoad(context)) return
        // Requests a 200 by 200 pixel image cropped to fill, as the cells of GridImageAdapter
        // show.
        Glide.with(context).load(url).override(200, 200).centerCrop()
            .placeholder(R.drawable.picture_image_placeholder).into(imageView)
    }

    /** Glide must not start a request for a destroyed Activity. */
    private fun canLoad(context: Context): Boolean =
        !(context is Activity && (context.isFinishing || context.isDestroyed))

    companion object {
        private val instance = GlideEngine()

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
