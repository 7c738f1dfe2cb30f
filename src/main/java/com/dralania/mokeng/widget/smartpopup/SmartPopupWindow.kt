package com.dralania.mokeng.widget.smartpopup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat

/**
 * PopupWindow placed beside an anchor view, for tip bubbles. Built with
 * `SmartPopupWindow.Builder.build(activity, contentView).setOutsideTouchDismiss(true).createPopupWindow()` and shown
 * with [showAtAnchorView].
 *
 * Vertical positions: 0 centred on the anchor, 1 above it, 2 below it, 3 top edges aligned, 4 bottom edges aligned.
 * Horizontal positions: 0 centred on the anchor, 1 left of it, 2 right of it, 3 left edges aligned, 4 right edges
 * aligned.
 */
class SmartPopupWindow private constructor(private val activity: Activity, contentView: View) :
        PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Shows the popup at [verticalPosition]/[horizontalPosition] of [anchor], moved by [x], [y] px.
     */
    @JvmOverloads
    fun showAtAnchorView(anchor: View, verticalPosition: Int, horizontalPosition: Int, x: Int = 0, y: Int = 0) {
        if (activity.isFinishing) return
        val content = contentView
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val w = content.measuredWidth
        val h = content.measuredHeight
        // Offsets are from the anchor's bottom-left corner, where showAsDropDown puts the popup.
        val xOff = when (horizontalPosition) {
            LEFT -> -w
            RIGHT -> anchor.width
            ALIGN_LEFT -> 0
            ALIGN_RIGHT -> anchor.width - w
            else -> (anchor.width - w) / 2
        }
        val yOff = when (verticalPosition) {
            ABOVE -> -(anchor.height + h)
            BELOW -> 0
            ALIGN_TOP -> -anchor.height
            ALIGN_BOTTOM -> -h
            else -> -(anchor.height + h) / 2
        }
        PopupWindowCompat.showAsDropDown(this, anchor, xOff + x, yOff + y, Gravity.NO_GRAVITY)
    }

    class Builder private constructor(private val activity: Activity, private val contentView: View) {
        private var outsideTouchDismiss = true

        /**
         * Whether a touch outside the popup closes it.
         */
        fun setOutsideTouchDismiss(dismiss: Boolean): Builder {
            outsideTouchDismiss = dismiss
            return this
        }

        fun createPopupWindow(): SmartPopupWindow = SmartPopupWindow(activity, contentView).apply {
            isFocusable = outsideTouchDismiss
            isOutsideTouchable = outsideTouchDismiss
        }

        companion object {
            @JvmStatic
            fun build(activity: Activity, contentView: View): Builder = Builder(activity, contentView)
        }
    }

    companion object {
        private const val CENTER = 0
        private const val ABOVE = 1
        private const val BELOW = 2
        private const val LEFT = 1
        private const val RIGHT = 2
        private const val ALIGN_TOP = 3
        private const val ALIGN_BOTTOM = 4
        private const val ALIGN_LEFT = 3
        private const val ALIGN_RIGHT = 4
    }
}
