package com.dralania.mokeng.app.utils

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * A staggered grid that, with wrap_content, measures to the height of all its items (for lists
 * inside a scrolling page).
 */
class FullyStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
