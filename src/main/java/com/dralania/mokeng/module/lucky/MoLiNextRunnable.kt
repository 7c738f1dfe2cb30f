/*
 * Continues the slot animation loop by animating the next slot, cycling through 0, 1 and 2.
 */
package com.dralania.mokeng.module.lucky

class MoLiNextRunnable(private val listener: MoLiAnimListener) : Runnable {
    override fun run() {
        // Slot 0 leads to slot 1, slot 1 leads to slot 2, and slot 2 wraps back to slot 0.
        listener.fragment.anim(when {
            listener.position == 0 -> 1
            listener.position == 1 -> 2
            else -> 0
        })
    }
}
