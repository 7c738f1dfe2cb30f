package com.dralania.mokeng.app.utils.page

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

private const val FIRST_PAGE = 1

/**
 * Page-by-page loading of a list. loadPage(true) asks for the first page, loadPage(false) for the
 * page after the last one loaded; request gets the page number (from 1). The caller reports the
 * end of a load with finishLoad: a successful one makes that page the current page, a failed or
 * empty one (finishLoad(false)) leaves it, so the next load-more asks for the same page again.
 * Only one load runs at a time. context names the screen the pages are for; it is not kept.
 */
abstract class IPage(context: Context? = null) {
    private var currentPage = FIRST_PAGE - 1
    private var requestedPage = FIRST_PAGE
    private var loading = false

    var pageSize = 10

    /** Whether the load running (or the last one) is for the first page. */
    @get:JvmName("isFirstPageLoad")
    val isFirstPage: Boolean
        get() = requestedPage == FIRST_PAGE

    fun isFirstPage(): Boolean = requestedPage == FIRST_PAGE

    @JvmName("changePageSize")
    fun setPageSize(size: Int) {
        pageSize = size
    }

    fun loadPage(isRefresh: Boolean) {
        if (loading && !isRefresh) return
        loading = true
        requestedPage = if (isRefresh) FIRST_PAGE else currentPage + 1
        request(requestedPage)
    }

    /** Ends the running load as a success. */
    fun finishLoad() {
        finishLoad(true)
    }

    fun finishLoad(success: Boolean) {
        if (!loading) return
        loading = false
        if (success) currentPage = requestedPage
    }

    /** Ends the running load as a failure. */
    fun onPageError() {
        finishLoad(false)
    }

    /** Loads page number page (from 1). */
    open fun request(page: Int) {}

    /** The list the pages are loaded into, for those who keep it here. */
    open fun getData(): MutableList<*>? = null

    /** The view that shows the list. */
    open fun getContentLayout(): View? = null

    /**
     * Puts a loaded page into getData() (a first page replaces what is there), refreshes the list
     * view of getContentLayout() and ends the load; an empty page ends it as a failure. An answer
     * for a page other than the running load's (a late load-more after a refresh) is dropped.
     */
    fun renderData(data: List<*>, page: Int = requestedPage) {
        if (!loading || page != requestedPage) return
        @Suppress("UNCHECKED_CAST")
        (getData() as MutableList<Any?>?)?.let {
            if (isFirstPage()) it.clear()
            it.addAll(data)
        }
        (getContentLayout() as? RecyclerView)?.adapter?.notifyDataSetChanged()
        finishLoad(data.isNotEmpty())
    }

}
