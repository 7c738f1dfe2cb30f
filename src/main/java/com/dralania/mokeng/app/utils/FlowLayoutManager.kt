/*
 * onLayoutChildren rebuilds every item from scratch, wrapping them into rows and recording the
 * total height. scrollVerticallyBy only shifts the views that are already laid out. verticalOffset
 * links the two: layout subtracts it from every top, and scrolling clamps it to contentHeight
 * minus the view height.
 */
package com.dralania.mokeng.app.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the items out in rows, left to right, starting a new row when the next item does not fit
 * (tags, filters). The list scrolls vertically when the rows are higher than it; with wrap_content
 * it takes the height of all rows.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {
    private var verticalOffset = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) {
            verticalOffset = 0
            contentHeight = 0
            return
        }
        val left = paddingLeft
        val right = width - paddingRight
        var x = left
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin
            // A new row starts only when the item would pass the right edge and the row already
            // holds an item, so an item wider than the row sits alone. For example, with 300 px of
            // room, items of 120, 120 and 120 put the third item on a new row.
            if (x + w > right && x > left) {
                x = left
                y += rowHeight
                rowHeight = 0
            }
            layoutDecoratedWithMargins(child, x, y - verticalOffset, x + w, y + h - verticalOffset)
            x += w
            rowHeight = maxOf(rowHeight, h)
        }
        contentHeight = y + rowHeight + paddingBottom
        // After items are removed, the old offset can exceed what is still scrollable. In that
        // case the views move back down and the offset is clamped, so the last row meets the
        // bottom.
        val maxOffset = maxOf(0, contentHeight - height)
        if (verticalOffset > maxOffset) {
            offsetChildrenVertical(verticalOffset - maxOffset)
            verticalOffset = maxOffset
        }
    }

    override fun canScrollVertically(): Boolean = true

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val maxOffset = maxOf(0, contentHeight - height)
        // The offset stays between 0 and contentHeight minus height. At offset 50 with a maximum
        // of 60, dy 30 consumes only 10, and the returned amount tells RecyclerView that the edge
        // has been reached.
        val consumed = (verticalOffset + dy).coerceIn(0, maxOffset) - verticalOffset
        if (consumed != 0) {
            verticalOffset += consumed
            offsetChildrenVertical(-consumed)
        }
        return consumed
    }
}
