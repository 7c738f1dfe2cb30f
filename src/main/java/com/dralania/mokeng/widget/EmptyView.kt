/*
 * A placeholder that inflates its layout into itself when built, keeps the image and message views
 * it looks up, and changes them only through the setters.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dralania.mokeng.R

class EmptyView(context: Context) : FrameLayout(context) {

    var image: ImageView? = null
    var text: TextView? = null

    init {
        initView(context);
    }

    private fun initView(context: Context) {
        val root = View.inflate(context, R.layout.widget_layout_empty, this)
        image = root.findViewById(R.id.empty_image)
        text = root.findViewById(R.id.empty_text)
    }

    fun setImage(resId: Int) {
        image!!.run {
            visibility = View.VISIBLE
            setImageResource(resId)
        }
    }

    /**
     * The image is made INVISIBLE, not GONE, so it keeps its space in the layout; setImage shows
     * it again.
     */
    fun setImageGone() {
        image!!.run {
            visibility = View.INVISIBLE
        }
    }

    fun setMsg(msg: String?) {
        text!!.run {
            text = msg
        }
    }
}
