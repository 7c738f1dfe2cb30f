/*
 * A placeholder with only a message; its layout is inflated into itself once, and setMsg writes to
 * the text view it looked up.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.dralania.mokeng.R

class EmptyView1(context: Context) : FrameLayout(context) {

    var text: TextView? = null

    init {
        initView(context);
    }

    private fun initView(context: Context) {
        val root = View.inflate(context, R.layout.widget_layout_empty1, this)
        text = root.findViewById(R.id.empty_text)
    }

    fun setMsg(msg: String?) {
        // If the layout gave no empty_text view, the message is dropped without error.
        text?.let {
            it.text = msg
        }
    }
}
