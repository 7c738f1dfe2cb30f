/*
 * Leaves space pixels under each row except the last, so the list has gaps between rows but none
 * after the end.
 */
package com.dralania.mokeng.app.utils.sku

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * space (px) below every row of a list but the last.
 */
class ItemDivider(context: Context, private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Rows without an adapter position get nothing.
        if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) outRect.bottom = space
    }
}
