/*
 * Splits horizontalSpacing over the spans of a grid or staggered grid so every column loses the
 * same width, and adds verticalSpacing under each item. Full-span staggered items get no offsets
 * at all.
 */
package com.dralania.mokeng.app.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing for two-column (staggered) grids: horizontalSpacing between the columns and
 * verticalSpacing below every item; nothing at the outer edges.
 */
class GridSpacingItemDecoration3(private val horizontalSpacing: Int, private val verticalSpacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams
        // Any other layout params count as span 0 of 1, which gives no side offsets.
        val (spanIndex, spanCount) = when {
            params is StaggeredGridLayoutManager.LayoutParams && params.isFullSpan -> return
            params is StaggeredGridLayoutManager.LayoutParams ->
                params.spanIndex to ((parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 2)
            params is GridLayoutManager.LayoutParams ->
                params.spanIndex to ((parent.layoutManager as? GridLayoutManager)?.spanCount ?: 2)
            else -> 0 to 1
        }
        // With horizontalSpacing 30 and 2 spans, span 0 gets left 0 and right 15, and span 1 gets
        // left 15 and right 0, so the gap between them is 30.
        outRect.left = spanIndex * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (spanIndex + 1) * horizontalSpacing / spanCount
        outRect.bottom = verticalSpacing
    }
}
