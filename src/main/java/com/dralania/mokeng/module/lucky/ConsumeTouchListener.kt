/*
 * Consumes every touch event so the view ignores user touches.
 */
package com.dralania.mokeng.module.lucky

import android.view.MotionEvent
import android.view.View

object ConsumeTouchListener:View.OnTouchListener {
    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
        return true
    }
}
