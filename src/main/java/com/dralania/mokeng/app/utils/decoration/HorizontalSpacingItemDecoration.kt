package com.dralania.mokeng.app.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * spacing between the items of a horizontal list; with includeEdge also before the first and
 * after the last.
 */
class HorizontalSpacingItemDecoration(private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (position == 0 && includeEdge) outRect.left = spacing
        if (position < state.itemCount - 1 || includeEdge) outRect.right = spacing
    }
}
