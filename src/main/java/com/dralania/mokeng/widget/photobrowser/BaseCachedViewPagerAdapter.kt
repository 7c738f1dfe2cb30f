package com.dralania.mokeng.widget.photobrowser

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * PagerAdapter that keeps the page view made for each position, so paging back to a picture reuses its view
 * (and its zoom state) instead of building and loading it again. Subclasses make a page in [onCreateView] and
 * fill it in [onBindData], which runs once per page view.
 */
abstract class BaseCachedViewPagerAdapter<V : View>(size: Int) : PagerAdapter() {

    private val views = SparseArray<V>(size)

    abstract fun onCreateView(container: ViewGroup, position: Int): V

    abstract fun onBindData(view: V, position: Int)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view = views.get(position)
        if (view == null) {
            view = onCreateView(container, position)
            views.put(position, view)
            onBindData(view, position)
        }
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
