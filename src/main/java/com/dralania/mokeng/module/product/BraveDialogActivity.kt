/*
 * Shows a dialog-style screen for the signed-in user. It fills the avatar, frame and nickname from
 * the cached UserInfo, then fills a buff line from the routed MoliKing, and finally runs a
 * two-stage entrance animation. initData does all the binding and ends by calling anim(). anim()
 * widens and fades in the first layout, and only when that set ends does it reveal the second
 * layout with the lazily built alphaAnimation. The bottom button opens the backpack route and
 * closes this screen, and any touch that reaches onTouchEvent also closes it.
 */
package com.dralania.mokeng.module.product

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.frame
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoliKing
import com.dralania.mokeng.app.utils.WidthEvaluator
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

/**
 * 勇者信息弹窗
 */
@Route(path = "/PAGE/product/bounty/dialog/brave")
class BraveDialogActivity : MySupportActivity<IPresenter>() {

    /**
     * Filled from the KEY_OBJECT route extra. When it is null, initData leaves the buff text as
     * the layout defines it.
     */
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var kingInfo: MoliKing? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.brave_dialog_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reads the user kept under the UserInfo keep key. If it is absent, the avatar, frame and
        // name views keep their layout defaults. A non-UserInfo value under that key makes the
        // cast throw.
        val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        userInfo?.let { it ->
            val bubbleImg = findViewById<ImageView>(R.id.brave_man_avatar_vip)
            val avatarImg = findViewById<ImageView>(R.id.brave_man_avatar)
            bubbleImg.frame(avatarImg)
            // The avatar is requested at 44dp, center-cropped, and then rounded with an 8dp
            // radius, so the corners are cut after cropping.
            GlideArms.with(activity).load(it.avatar).apply(RequestOptions().override(dp2px(44)).transform(CenterCrop(), RoundedCorners(dp2px(8))))
                    .into(findViewById<ImageView>(R.id.brave_man_avatar))
            GlideArms.with(activity).load(it.avatarFrame).into(findViewById<ImageView>(R.id.brave_man_avatar_vip))
            findViewById<TextView>(R.id.brave_man_name).text = it.nickName
        }

        findViewById<LinearLayout>(R.id.brave_man_button).setOnClickListener {
            // Opens the backpack with KEY_POSITION 1 and passes the login navigation callback.
            // finish() runs right after, whatever the navigation outcome.
            ARouter.getInstance().build("/PAGE/mine/backpack").withInt("KEY_POSITION", 1)
                    .navigation(activity, LoginNavigationCallbackImpl())
            finish()
        }
        kingInfo?.let {
            val els = it.elStr
            val yzs = it.yzStr
            // elStr must be non-blank but yzStr only non-empty, so a yzStr made of spaces still
            // counts as content.
            if (!els.isNullOrBlank() || !yzs.isNullOrEmpty()) {
                val sb = StringBuilder()
                if (!els.isNullOrBlank()) {
                    sb.append(it.elStr)
                }
                if (!yzs.isNullOrEmpty()) {
                    // Example: elStr "A" and yzStr "B" give "A    B". If only one of them has
                    // content, it appears alone with no separator.
                    if (sb.isEmpty()) {
                        sb.append(it.yzStr)
                    } else {
                        sb.append("    ")
                        sb.append(it.yzStr)
                    }
                }
                findViewById<TextView>(R.id.brave_man_buff).text = sb.toString()
                // Gold marks real buff text. The gray below marks the defaultStr fallback.
                findViewById<TextView>(R.id.brave_man_buff).setTextColor(resources.getColor(R.color.moli_color_gold))
            } else {
                //显示默认字
                findViewById<TextView>(R.id.brave_man_buff).text = it.defaultStr
                findViewById<TextView>(R.id.brave_man_buff).setTextColor(resources.getColor(R.color.custom_gray))
            }
        }
        anim()
    }

    override fun initOrientation() {
    }


    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(com.zalrevel.oqwj.R.id.view)
                .transparentNavigationBar()
                .init()
    }


    /**
     * Touches not consumed by a child view land here, so tapping outside interactive views
     * dismisses the dialog.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        finish()
        return true
    }

    /**
     * 展开第一个布局，结束后淡入第二个布局
     */
    private fun anim() {

        //先显示第一个
        val evaluator: TypeEvaluator<ViewGroup.LayoutParams> = WidthEvaluator(findViewById<ConstraintLayout>(R.id.moli_anim_layout_1));//自定义宽度计算器，类似IntEvaluator
        // Start and end differ only in width (0 to 375dp) while height stays at 378dp, so the
        // first layout grows sideways from nothing.
        val start: ViewGroup.LayoutParams = ViewGroup.LayoutParams(0, dp2px(378));//设置开始
        val end: ViewGroup.LayoutParams = ViewGroup.LayoutParams(dp2px(375), dp2px(378));//设置终点宽度
        val animator: ObjectAnimator = ObjectAnimator.ofObject(findViewById<ConstraintLayout>(R.id.moli_anim_layout_1), "layoutParams", evaluator, start, end)

        val alphaAnim = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.moli_anim_layout_1), "alpha", 0F, 1F)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, alphaAnim)
        // The duration set on the AnimatorSet applies to both children, so the widen and the fade
        // finish together after 300ms.
        animatorSet.duration = 300
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            // The second layout stays hidden until the first stage ends. An AnimatorSet also calls
            // onAnimationEnd after a cancel, so a cancelled set still reveals it.
            override fun onAnimationEnd(animator: Animator) {
                findViewById<ConstraintLayout>(R.id.moli_anim_layout_2).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.moli_anim_layout_2).startAnimation(alphaAnimation)
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })
        animatorSet.start()
    }

    /**
     * Built on first use in onAnimationEnd. fillAfter keeps the second layout fully opaque after
     * the 500ms fade instead of snapping back.
     */
    private val alphaAnimation: AlphaAnimation by lazy {
        //透明度由0渐变成1
        val alphaAnimation = AlphaAnimation(0F, 1F)
        alphaAnimation.duration = 500L
        alphaAnimation.isFillEnabled = true
        alphaAnimation.fillAfter = true
        alphaAnimation
    }


}
