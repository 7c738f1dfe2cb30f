/*
 * Keeps the last visible range of adapter positions and, on every scroll callback, compares the
 * new range with it to report entered and left positions to one listener. Updates happen only
 * after setRecyclerScrollListener is called. The first range seen reports all its positions as
 * entering.
 */
package com.dralania.mokeng.app.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Reports the adapter positions that scroll into view (onSelectEnterPosition) and out of view
 * (onSelectExitPosition) of a RecyclerView, including the ones visible when it first scrolls.
 */
class OnItemEnterOrExitVisibleHelper {
    private var listener: OnScrollStatusListener? = null
    private var firstVisible = -1
    private var lastVisible = -1

    interface OnScrollStatusListener {
        fun onSelectEnterPosition(position: Int)
        fun onSelectExitPosition(position: Int)
    }

    fun setOnScrollStatusListener(listener: OnScrollStatusListener) {
        this.listener = listener
    }

    fun setRecyclerScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                update(recyclerView)
            }
        })
    }

    private fun update(recyclerView: RecyclerView) {
        val range = visibleRange(recyclerView.layoutManager) ?: return
        val (first, last) = range
        // A layout with no visible item gives -1; such a pass is skipped and the stored range
        // stays.
        if (first < 0 || last < 0) return
        val oldFirst = firstVisible
        val oldLast = lastVisible
        // The range is stored even when there is no listener, so a listener set later only sees
        // changes from this point on.
        firstVisible = first
        lastVisible = last
        val l = listener ?: return
        // Example: an old range of 3..7 and a new one of 5..9 report entering 8 and 9 and leaving
        // 3 and 4.
        for (position in first..last) {
            if (oldFirst < 0 || position < oldFirst || position > oldLast) l.onSelectEnterPosition(position)
        }
        if (oldFirst >= 0) {
            for (position in oldFirst..oldLast) {
                if (position < first || position > last) l.onSelectExitPosition(position)
            }
        }
    }

    private fun visibleRange(manager: RecyclerView.LayoutManager?): Pair<Int, Int>? = when (manager) {
        is GridLayoutManager -> manager.findFirstVisibleItemPosition() to manager.findLastVisibleItemPosition()
        is LinearLayoutManager -> manager.findFirstVisibleItemPosition() to manager.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> {
            // Each span reports its own first and last position. The -1 entries of empty spans are
            // dropped, and the smallest first and the largest last make the range.
            val firsts = manager.findFirstVisibleItemPositions(null).filter { it >= 0 }
            val lasts = manager.findLastVisibleItemPositions(null).filter { it >= 0 }
            if (firsts.isEmpty() || lasts.isEmpty()) null else firsts.minOrNull()!! to lasts.maxOrNull()!!
        }
        else -> null
    }
}
