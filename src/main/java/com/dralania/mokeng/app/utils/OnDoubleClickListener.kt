/*
 * Calls callback when two touch-downs come within 1000 ms of each other; other touch actions are
 * ignored. A slower second press becomes the new first press, and after a double tap the count
 * resets so that a third tap starts over.
 */
package com.dralania.mokeng.app.utils

import android.view.MotionEvent
import android.view.View

class OnDoubleClickListener(private val callback: () -> Unit) : View.OnTouchListener {

    private var firstClick = 0L

    private var secondClick = 0L

    private val totalTime = 1000

    private var count = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            count++
            if (1 == count) {
                firstClick = System.currentTimeMillis()
            } else if (2 == count) {
                secondClick = System.currentTimeMillis()
                if (secondClick - firstClick < totalTime) {//判断点击间隔
                    callback()
                    count = 0
                    firstClick = 0L
                } else {
                    firstClick = secondClick
                    count = 1
                }
                secondClick = 0L
            }
        }
        // Returning true consumes every touch event, so the view's own click and long-click
        // handling never runs.
        return true
    }

}
