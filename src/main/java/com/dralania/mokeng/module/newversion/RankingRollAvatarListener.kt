/*
 * Glide listener that drives the ranking roll. Once the avatar loads, it floats the ranking view
 * upward and fades it out, then asks the activity for the next entry through showNextRankingRoll.
 * If the load fails, it posts that same call so the roll moves on. Both callbacks return false, so
 * Glide still does its default work on the target: showing the drawable or the error placeholder.
 */
package com.dralania.mokeng.module.newversion

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px

/**
 * 头像加载完成后播放排名上浮动画，加载失败时重新开始
 */
class RankingRollAvatarListener(private val activity: MKLuckyListActivity) : RequestListener<Drawable> {

    /**
     * On failure, showNextRankingRoll is posted to the avatar view so it runs after the current
     * frame. If that view is absent, nothing is posted.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        activity.findViewById<ImageView?>(R.id.moli_list_ranking_anim_avatar)?.post { activity.showNextRankingRoll() }
        // False leaves Glide's normal failure handling in place for the target.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // First phase, from 0 to 500 ms: the view rises from 0 to -36dp, speeding up as it goes.
        val translationYAnimator1 = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.moli_list_ranking_anim), "translationY", 0f, -36.dp2px().toFloat()).apply {
            duration = 500
            interpolator = AccelerateInterpolator()
        }

        // Second phase, from 500 to 1500 ms: the view eases from -36dp to -64dp. It starts exactly
        // where the first phase stops, so the motion is continuous.
        val translationYAnimator2 = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.moli_list_ranking_anim), "translationY", -36.dp2px().toFloat(), -64.dp2px().toFloat()).apply {
            duration = 1000
            startDelay = 500
            interpolator = DecelerateInterpolator()
        }

        // Fades from 1 to 0 between 1000 and 1500 ms, overlapping the last half of the slow rise.
        val alphaAnimator = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.moli_list_ranking_anim), "alpha", 1f, 0f).apply {
            duration = 500
            startDelay = 1000
        }

        val likeAnimator = AnimatorSet().apply {
            playTogether(translationYAnimator1, translationYAnimator2, alphaAnimator)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    // A previous run leaves the view at alpha 0, so it must be made visible again
                    // before each new roll.
                    activity.findViewById<LinearLayout>(R.id.moli_list_ranking_anim).alpha = 1f
                }
            })
        }

        // When the whole set ends at 1500 ms, showNextRankingRoll is called again, so the sequence
        // repeats.
        likeAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                activity.showNextRankingRoll()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })

        // A new set is built and started for every successful avatar load.
        likeAnimator.start()
        // False lets Glide put the loaded avatar into the target as usual.
        return false
    }

}
