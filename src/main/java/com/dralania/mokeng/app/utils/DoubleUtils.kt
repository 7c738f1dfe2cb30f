package com.dralania.mokeng.app.utils

import android.os.SystemClock

/**
 * Tells a second tap within the given interval apart from a new one, for the buttons that start
 * a purchase, a draw or a logout.
 */
object DoubleUtils {
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastDoubleClick(interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) return true
        lastClickTime = now
        return false
    }
}
