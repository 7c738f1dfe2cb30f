/*
 * Restarts the given AnimatorSet each time an animation it listens to ends, so attaching it to
 * that same set makes the set loop.
 */
package com.dralania.mokeng.module.newversion

import android.animation.Animator
import android.animation.AnimatorSet

// 重播动画监听器
class AnimatorRestartListener(private val animatorSet: AnimatorSet) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        animatorSet.start()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
