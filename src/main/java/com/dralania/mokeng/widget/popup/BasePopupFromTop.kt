/*
 * Keeps a list of PopupBean options and rebuilds one TextView row per option whenever the list or
 * the choice changes. The full-width popup is placed below its anchor. setData fills the list, and
 * a row tap runs choose, which moves the selected flag, redraws, notifies the listener and
 * dismisses.
 */
package com.dralania.mokeng.widget.popup

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import razerdp.basepopup.BasePopupWindow

/**
 * Drop-down list of single-choice options shown under its anchor (the sort bar). Tapping an option marks it
 * selected, reports it to [listener] and closes the list.
 */
class BasePopupFromTop(context: Context, private val listener: PopupItemClickListener?) :
        BasePopupWindow(context, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {

    private val mData = mutableListOf<PopupBean>()
    private val list = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
    }

    init {
        setContentView(list)
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
        setAlignBackground(true)
    }

    /**
     * Replaces the options; the one marked selected is highlighted.
     */
    fun setData(data: List<PopupBean>) {
        mData.clear()
        mData.addAll(data)
        render()
    }

    private fun render() {
        list.removeAllViews()
        val density = context.resources.displayMetrics.density
        // Rows are 44 dp tall with 16 dp side padding, converted with density: at density 3 that
        // is 132 px tall and 48 px of padding.
        mData.forEachIndexed { index, bean ->
            list.addView(TextView(context).apply {
                text = bean.name
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER_VERTICAL
                setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
                setTextColor(if (bean.selected) Color.parseColor("#FF4D4F") else Color.parseColor("#333333"))
                setOnClickListener { choose(index) }
            }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (44 * density).toInt()))
        }
    }

    private fun choose(position: Int) {
        // After a tap exactly one option is selected, because every other bean's flag is cleared,
        // even one that arrived selected through setData.
        mData.forEachIndexed { index, bean -> bean.selected = index == position }
        render()
        // The listener gets the bean itself, with selected already true, before the popup closes.
        listener?.selectItem(mData[position])
        dismiss()
    }

    /**
     * Slides in from one full height of its own above its final place to 0 over 250 ms; the
     * dismiss animation runs the same path in reverse.
     */
    override fun onCreateShowAnimation(): Animation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f).apply { duration = 250 }

    override fun onCreateDismissAnimation(): Animation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f).apply { duration = 250 }
}
