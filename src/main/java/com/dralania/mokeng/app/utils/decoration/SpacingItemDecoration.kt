/*
 * Puts spacing above every item of a vertical list except the first, so nothing is added at the
 * top or bottom edge.
 */
package com.dralania.mokeng.app.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * spacing between the items of a vertical list.
 */
class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position gets no offset.
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (position > 0) outRect.top = spacing
    }
}
