/*
 * The header is a centred horizontal row built in code: a small spinner, an 8 dp gap and a 14 sp
 * grey label, with at least 60 dp of height. onRefreshing switches the spinner and the label
 * together, and getView hands this layout itself to the refresh library.
 */
package com.dralania.mokeng.app.utils

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader

/**
 * The app's pull-to-refresh header: a small spinner while refreshing and a line of text.
 */
class DesignLottieHeadRefresh(context: Context) : LinearLayout(context), RefreshHeader {
    private val progress = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    private val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        // Sizes are written in dp and multiplied by density. At density 3 the header is at least
        // 180 px tall and the spinner is 60 px square.
        minimumHeight = (60 * density).toInt()
        val size = (20 * density).toInt()
        addView(progress, LayoutParams(size, size).apply { rightMargin = (8 * density).toInt() })
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title.setTextColor(0xFF666666.toInt())
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The header starts idle, with the spinner gone and the pull hint shown.
        onRefreshing(false)
    }

    override fun getView(): View = this

    override fun onRefreshing(refreshing: Boolean) {
        progress.visibility = if (refreshing) View.VISIBLE else View.GONE
        title.text = if (refreshing) "正在刷新..." else "下拉刷新"
    }
}
