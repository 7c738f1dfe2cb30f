/*
 * Forwards each scroll change of a NestedScrollView to a single listener. It also derives a
 * "stopped" event from a quiet period: every change calls onScrollChanged, then onScrolling, and
 * then restarts a timer that calls onScrollStopped.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView that reports every scroll change to one listener.
 */
class MyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NestedScrollView(context, attrs, defStyleAttr) {

    interface OnScrollListener {
        fun onScrollChanged(x: Int, scrollY: Int, oldX: Int, oldY: Int)
        fun onScrollStopped()
        fun onScrolling()
    }

    private var onScrollListener: OnScrollListener? = null

    fun setOnScrollListener(listener: OnScrollListener?) {
        onScrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollListener?.onScrollChanged(l, t, oldl, oldt)
        onScrollListener?.onScrolling()
        // The scroll counts as stopped once no change has come for 100 ms.
        removeCallbacks(scrollStopped)
        postDelayed(scrollStopped, 100)
    }

    private val scrollStopped = Runnable { onScrollListener?.onScrollStopped() }
}
