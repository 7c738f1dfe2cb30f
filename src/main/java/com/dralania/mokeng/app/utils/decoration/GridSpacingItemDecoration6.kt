package com.dralania.mokeng.app.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * spacing between neighbouring items: between the cells of a grid, or between the items of a
 * list (beside them in a horizontal one, below them in a vertical one); nothing at the outer edges.
 */
class GridSpacingItemDecoration6(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = state.itemCount
        when (val manager = parent.layoutManager) {
            is GridLayoutManager -> {
                val spanCount = manager.spanCount
                val column = position % spanCount
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) outRect.top = spacing
            }
            is LinearLayoutManager -> {
                if (position == count - 1) return
                if (manager.orientation == RecyclerView.HORIZONTAL) outRect.right = spacing else outRect.bottom = spacing
            }
            else -> outRect.bottom = spacing
        }
    }
}
