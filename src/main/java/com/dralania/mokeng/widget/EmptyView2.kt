/*
 * A placeholder with a message and a button. The layout is inflated once, and button clicks are
 * passed to the listener given at construction, if there is one. setBtn sets the button's label
 * and visibility, and setMsg sets the message.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.dralania.mokeng.R

class EmptyView2(context: Context,val listener: View.OnClickListener?=null) : FrameLayout(context) {

    private var text: TextView? = null
    private var btn: TextView? = null

    init {
        initView(context);
    }

    private fun initView(context: Context) {
        val root = View.inflate(context, R.layout.widget_layout_empty2, this)
        text = root.findViewById(R.id.empty_text)
        btn = root.findViewById(R.id.empty_btn)
        btn?.let {
            it.setOnClickListener {
                listener?.onClick(it)
            }
        }
    }

    fun setMsg(msg: String?) {
        text?.let {
            it.text = msg
        }
    }

    /**
     * With show false the button is GONE and frees its space, but its label is still updated.
     */
    fun setBtn(msg: String?,show:Boolean=true) {
        btn?.let {
            it.visibility = if (show)
                VISIBLE
            else
                GONE
        }
        btn?.let {
            it.text = msg
        }
    }
}
