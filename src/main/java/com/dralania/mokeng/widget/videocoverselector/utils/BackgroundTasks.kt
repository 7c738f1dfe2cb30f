package com.dralania.mokeng.widget.videocoverselector.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs delayed work on the main thread, for animation steps that outlive a single view callback.
 */
class BackgroundTasks private constructor() {

    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    companion object {
        private val INSTANCE by lazy { BackgroundTasks() }

        @JvmStatic
        fun getInstance(): BackgroundTasks = INSTANCE
    }
}
