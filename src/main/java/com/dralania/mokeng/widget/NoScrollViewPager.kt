/*
 * A ViewPager whose swiping can be switched off. While noScroll is set, both touch handling and
 * interception return false, so the pager neither drags pages nor takes gestures from its
 * children; otherwise ViewPager's own behaviour applies.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * 自定义ViewPager, 可设置是否滑动
 */
class NoScrollViewPager : ViewPager {

    /**
     * 是否禁止滑动
     */
    private var noScroll = false


    /**
     * Both overrides read the flag on every event, so a change applies from the next touch.
     */
    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    /*
     * 重写onTouchEvent
     */
    override fun onTouchEvent(arg0: MotionEvent): Boolean {
        return if (noScroll)
            false
        else
            super.onTouchEvent(arg0)
    }

    /*
     * 重写onInterceptTouchEvent
     */
    override fun onInterceptTouchEvent(arg0: MotionEvent): Boolean {
        return if (noScroll)
            false
        else
            super.onInterceptTouchEvent(arg0)
    }

    /**
     * The context must be non-null; the !! throws a NullPointerException otherwise.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}

    constructor(context: Context?) : super(context!!) {}

}
