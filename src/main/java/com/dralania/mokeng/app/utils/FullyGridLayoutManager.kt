package com.dralania.mokeng.app.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that, with wrap_content, measures to the height of all its rows (for lists inside a
 * scrolling page).
 */
class FullyGridLayoutManager(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
