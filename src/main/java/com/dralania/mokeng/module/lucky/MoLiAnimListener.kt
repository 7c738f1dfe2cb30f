/*
 * Drives the looping three-slot ranking animation. When a slot's animation starts, it makes that
 * slot opaque and, one second later, has the fragment animate the next slot through
 * MoLiNextRunnable.
 */
package com.dralania.mokeng.module.lucky

import android.animation.Animator
import android.animation.ObjectAnimator

import com.dralania.mokeng.widget.videocoverselector.utils.BackgroundTasks

class MoLiAnimListener(
    internal val fragment: MoLiHomeFragment1,
    private val anim1: ObjectAnimator,
    private val anim2: ObjectAnimator,
    private val anim3: ObjectAnimator,
    private val anim4: ObjectAnimator,
    private val anim5: ObjectAnimator,
    internal val position: Int
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(p0: Animator) {
    }

    override fun onAnimationEnd(p0: Animator) {
    }

    override fun onAnimationCancel(p0: Animator) {
    }

    /**
     * The next slot starts 1000 ms after this one, while each run lasts 3000 ms. So slot 0
     * restarts just as its previous run ends.
     */
    override fun onAnimationStart(p0: Animator) {
        // The fade animator from the previous run leaves alpha at 0 and has a 1500 ms start delay,
        // so alpha is reset here to keep the view visible during the first half.
        fragment.layoutList[position].alpha = 1.0f
        BackgroundTasks.getInstance().postDelayed(MoLiNextRunnable(this), 1000L)
    }
}
