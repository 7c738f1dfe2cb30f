/*
 * Builds a one-button popup whose whole content is a rounded label set up in code. A tap first
 * calls the caller's listener with the label view and then dismisses the popup; with a null
 * listener, a tap only closes it.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import razerdp.basepopup.BasePopupWindow

/**
 * A small dark "复制" (copy) bubble for long-pressed rows. A tap on it runs [listener] and closes the bubble.
 */
class PopupTips(context: Context, private val listener: View.OnClickListener?) : BasePopupWindow(context) {

    init {
        val density = context.resources.displayMetrics.density
        val h = (14 * density).toInt()
        val v = (8 * density).toInt()
        setContentView(TextView(context).apply {
            text = "复制"
            textSize = 14f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(h, v, h, v)
            background = GradientDrawable().apply {
                cornerRadius = 4 * density
                setColor(Color.parseColor("#E6333333"))
            }
            setOnClickListener {
                listener?.onClick(it)
                dismiss()
            }
        })
        // The popup's own background is made transparent, so only the rounded label is visible.
        setBackgroundColor(Color.TRANSPARENT)
    }
}
