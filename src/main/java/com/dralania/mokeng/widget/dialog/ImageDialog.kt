/*
 * Shows the picture at url in a dialog whose window is transparent and 90% of the screen wide.
 * onCreate builds the image view, sizes the window, then hands loading to Glide.
 */
package com.dralania.mokeng.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Shows one picture large on a dimmed screen; a tap anywhere closes it.
 */
class ImageDialog(context: Context, private val url: String?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { dismiss() }
        }
        setContentView(image)
        setCanceledOnTouchOutside(true)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width is 90% of the screen in pixels, so a 1080 px screen gives 972. The height
            // follows the picture because adjustViewBounds lets the view take its aspect ratio.
            setLayout((context.resources.displayMetrics.widthPixels * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        Glide.with(image).load(url).into(image)
    }
}
