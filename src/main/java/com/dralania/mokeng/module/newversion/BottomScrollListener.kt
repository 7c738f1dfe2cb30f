/*
 * When a scroll of the staggered grid settles, redraws the item decorations if position 1 is the
 * first fully visible item in either of the first two spans.
 */
package com.dralania.mokeng.module.newversion

import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager

internal class BottomScrollListener(private val layoutManager: FullyStaggeredGridLayoutManager) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Holds one position per span, and only the first two are read. For example, [1, 0]
        // triggers the redraw and [0, 2] does not.
        val positions = IntArray(2)
        layoutManager.findFirstCompletelyVisibleItemPositions(positions)
        if (newState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 || positions[1] == 1)) {
            recyclerView.invalidateItemDecorations()
        }
    }
}
