/*
 * Supplies banner pages as ImageViews: createView builds a view that shows the whole image, and
 * displayView loads each item's address into it with Glide.
 */
package com.dralania.mokeng.app.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ViewLoaderInterface
import com.youth.banner.utils.ViewItemBean

/**
 * Banner pages of the detail screens (square banners): the whole image, centred.
 */
class LocalImageLoaderSquare : ViewLoaderInterface {
    override fun createView(context: Context): View = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun displayView(context: Context, path: Any?, view: View) {
        // A ViewItemBean gives its url, and any other item gives its toString; a null item leaves
        // the view as it was.
        val url = (path as? ViewItemBean)?.url ?: path?.toString() ?: return
        Glide.with(context).load(url).into(view as ImageView)
    }
}
