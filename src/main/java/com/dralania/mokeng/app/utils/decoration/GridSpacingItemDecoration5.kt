/*
 * Finds the column from the adapter position, so it takes each item to fill one span. It splits
 * horizontalSpacing over the columns and puts verticalSpacing above every row but the first.
 */
package com.dralania.mokeng.app.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for grids: horizontalSpacing between the columns and verticalSpacing between the rows;
 * nothing at the outer edges.
 */
class GridSpacingItemDecoration5(private val horizontalSpacing: Int, private val verticalSpacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // For 3 spans and a spacing of 30, the columns get left/right 0/20, 10/10 and 20/0, so
        // each gap is 30 and each cell loses 20.
        outRect.left = column * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        if (position >= spanCount) outRect.top = verticalSpacing
    }
}
