/*
 * A RecyclerView that, before dispatching each touch event, climbs its ancestors past the nearest
 * ViewPager to the next ViewPager above it and asks that outer pager not to intercept the gesture,
 * so horizontal drags reach this list.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/**
 * 解决ViewPager中滑动的冲突
 */
class MyRecyclerView1 : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 跳过第一个ViewPager祖先, 找到其外层的ViewPager
        var vp = parent
        while (vp !is ViewPager) {
            vp = vp.parent
        }
        // Starting the second search from the first pager's parent skips that pager; both loops
        // need two nested ViewPager ancestors to stop.
        vp = vp.parent
        while (vp !is ViewPager) {
            vp = vp.parent
        }
        (vp as ViewPager).requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
