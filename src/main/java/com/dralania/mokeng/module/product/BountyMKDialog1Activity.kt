/*
 * Shows the result screen for a draw from a MoLiRewardResult and two flags, all written by the
 * injector in the companion file from the launching intent. initData closes the screen at once
 * unless the result holds at least one prize. Otherwise it fills the views from the first prize
 * and then calls anim(). anim() chains view animations, RxJava timers and animator sets to reveal
 * the score and fragment rows, and after the sunshine sweep it may request MoliKing data when the
 * prize has isKing == 1. onClick routes each control to a navigation, an EventBus post or a share
 * flow that snapshots part of the layout, and onDestroy clears the pending timer subscriptions.
 */
package com.dralania.mokeng.module.product

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.app.utils.DoubleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.data.entity.newversion.MoliKing
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.createImage
import com.dralania.mokeng.app.utils.WidthEvaluator
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.widget.dialog.ActivityRuleDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.floor

import kotlinx.android.synthetic.main.blindbox_mk_dialog_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

/**
 * ARouter starts this screen by this path; the injector sets rewardResult, onceTry and fromCabinet
 * from the intent extras.
 */
@Route(path = "/PAGE/product/bounty/dialog1/mk")
class BountyMKDialog1Activity : MySupportActivity<IPresenter>() {
    /**
     * Assigned only when the injector has a SerializationService and parsing returns non-null, so
     * it can still be unset; initData checks isInitialized before using it.
     */
    lateinit var rewardResult: MoLiRewardResult
    /**
     * Read from the KEY_BOOLEAN extra; when true the first button skips navigation and anim()
     * stops after the shared entry animations.
     */
    @JvmField
    var onceTry: Boolean = false
    /**
     * Read from KEY_OTHER; initData forces onceTry to true when this is set, so cabinet mode also
     * gets every onceTry behavior outside the onceTry view branch.
     */
    @JvmField
    var fromCabinet: Boolean = false
    /**
     * Set to rewardResult.list[0] once the guard in initData passes; click handling and animation
     * callbacks read it afterwards.
     */
    lateinit var prizeInfo: BlindBoxCongratulation
    /**
     * Read from the keep cache and may be null, in which case each invite code falls back to an
     * empty string.
     */
    private var userInfo: UserInfo? = null

    /**
     * One 300 ms fade-in instance is shared by every view that fades in here; lazy creates it on
     * the first anim() call.
     */
    private val alphaAnimation: AlphaAnimation by lazy { AlphaAnimation(0f, 1f).apply { duration = 300 } }
    /**
     * True when fragmentNum is above zero; gates every fragment-reward view in anim().
     */
    private var showFragmentLayout: Boolean = false
    /**
     * Holds the two timer subscriptions from anim() so onDestroy can cancel reveals that have not
     * fired yet.
     */
    private val animDisposables = CompositeDisposable()

    override fun initData(savedInstanceState: Bundle?) {
        // Without a parsed result or with an empty prize list there is nothing to show, so the
        // screen closes before any view setup or list[0] access.
        if (!this::rewardResult.isInitialized || rewardResult.list.isEmpty()) {
            finish()
            return
        }
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?

        prizeInfo = rewardResult.list[0]
        showFragmentLayout = rewardResult.fragmentNum > 0

        // Container height is 616 dp when dslText is non-empty and 597 dp otherwise; anim() later
        // animates this view's layoutParams with the height fixed at 597 dp.
        moli_anim_layout_1.layoutParams.height = dp2px(if (rewardResult.dslText.isNullOrEmpty()) 597 else 616)
        blindbox_congratulation_shang.visibility =
                if (rewardResult.dslText.isNullOrEmpty()) View.GONE else View.VISIBLE
        blindbox_congratulation_shang.text = rewardResult.dslText

        // Cabinet mode shows a single confirm button and the cabinet view, and sets onceTry so
        // onClick and anim() treat it as a try.
        if (fromCabinet) {
            onceTry = true
            blindbox_congratulation_finish1.text = getString(R.string.sure)
            blindbox_congratulation_finish2.visibility = View.GONE
            moli_result_cabinet.visibility = View.VISIBLE
        } else if (onceTry) {
            blindbox_congratulation_share.visibility = View.GONE
            blindbox_congratulation_share_bottom.visibility = View.GONE
            bounty_animation.visibility = View.GONE
            moli_try_tips.visibility = View.VISIBLE
            blindbox_congratulation_finish1.text = getString(R.string.sure)
            blindbox_congratulation_finish2.text = getString(R.string.bounty_one)
        }

        // Cover is requested at 200 dp, then center-cropped and rounded with an 8 dp radius.
        GlideArms.with(activity)
                .load(prizeInfo.coverPic)
                .apply(
                        RequestOptions()
                                .override(dp2px(200))
                                .transform(CenterCrop(), RoundedCorners(dp2px(8)))
                )
                .into(moli_result_item_image)
        moli_result_item_name.text = prizeInfo.skuProperties
        moli_result_item_type.text = prizeInfo.remark
        // King marker shows only for isKing == 1; the same flag triggers the moLiKing request
        // after the sunshine animation.
        moli_result_item_king.visibility = if (prizeInfo.isKing == 1) View.VISIBLE else View.GONE

        // childType picks the text and shadow color: 4 and 5 share one resource, 10 and 11 each
        // have their own, and any other value uses white. Example: childType 10 resolves to
        // R.color.moli_color_purple and a drawn shadow.
        val color = resources.getColor(
                when (prizeInfo.childType) {
                    5, 4 -> R.color.moli_color_gold
                    10 -> R.color.moli_color_purple
                    11 -> R.color.moli_color_blue
                    else -> R.color.white
                }
        )
        moli_result_item_name.setTextColor(color)
        moli_result_item_type.setTextColor(color)
        moli_result_item_shadow.setShadowColor(color)
        // Shadow is drawn for exactly the four types that get a non-white color.
        moli_result_item_shadow.setDrawShadow(prizeInfo.childType == 4 || prizeInfo.childType == 5 || prizeInfo.childType == 10 || prizeInfo.childType == 11)

        // Example: fragmentNum 3 and magicNum 20 display as x3 and +20.
        moli_result_extra_reward_count.text = "x${rewardResult.fragmentNum}"
        moli_result_score_count.text = "+${rewardResult.magicNum}"
        // Builds a 54 dp image from a link that carries the user's invite code (empty when
        // userInfo is null) and loads it into the code view.
        GlideArms.with(activity).load(
                createImage(
                        text = "https://www.toyshop.example/moc/wxmini/moc.html?incode=${userInfo?.inviteCode ?: ""}",
                        w = dp2px(54),
                        h = dp2px(54),
                        color_black = resources.getColor(R.color.custom_black),
                        color_white = resources.getColor(R.color.custom_white)
                )
        ).into(blindbox_congratulation_code)
        // Animations start last, after every view they touch has its text, image and visibility
        // set.
        anim()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.blindbox_mk_dialog_activity
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .transparentNavigationBar()
                .init()
    }

    /**
     * Empty body, so this screen does no orientation setup of its own.
     */
    override fun initOrientation() {
    }

    /**
     * Dispatches by view id; every branch except the two share controls closes the screen after
     * acting.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.blindbox_congratulation_finish1 -> {
                // In try or cabinet mode the first button only closes; otherwise it also opens the
                // deal page.
                if (!onceTry)
                    ARouter.getInstance().build("/PAGE/blindBox/deal/moli").navigation(activity, LoginNavigationCallbackImpl())
                finish()
            }
            R.id.blindbox_congratulation_finish2 -> {
                // Posts 1 under TAG_BlindBox for whichever subscriber listens on that tag, then
                // closes.
                EventBus.getDefault().post(1, "TAG_BlindBox")
                finish()
            }
            R.id.blindbox_congratulation_share_bottom -> {
                ActivityRuleDialog(activity, rewardResult.shareRule).show()
            }
            R.id.moli_result_extra_reward_layout -> {
                // Opens the cabinet at position 0, then closes this screen.
                ARouter.getInstance().build("/PAGE/blindBox/cabinet").withInt("KEY_POSITION", 0).navigation(activity, LoginNavigationCallbackImpl())
                finish()
            }
            R.id.moli_result_score_layout -> {
                ARouter.getInstance().build("/PAGE/rank/moli").navigation(activity, LoginNavigationCallbackImpl())
                finish()
            }
            R.id.blindbox_congratulation_share -> {
                // A repeat tap within 1500 ms is ignored, so one share does not send duplicate
                // records or open two dialogs.
                if (DoubleUtils.isFastDoubleClick(1500)) return

                // Fire-and-forget action record tagged with the first prize's pId; both callbacks
                // are empty, so any failure is dropped.
                repositoryManager.obtainRetrofitService(CommonService::class.java).actionRecord(
                        mutableMapOf(Pair("event", "mls_zj_share_event"), Pair("type", "0"), Pair("extra", rewardResult.list[0].getpId() ?: "")))
                        .subscribeOn(Schedulers.io()).subscribe({}, {})
                // only the first gold prize is reported as shared
                for (item in rewardResult.list) {
                    if (item.childType == 4 || item.childType == 5) {
                        repositoryManager.obtainRetrofitService(ProductService::class.java).moLiShare(item.id)
                                .subscribeOn(Schedulers.io()).subscribe({}, {})
                        break
                    }
                }

                // shareText feeds shareWord, with empty used for null, and also description, which
                // is passed as is and may be null.
                val shareText = rewardResult.shareText ?: ""
                val title = rewardResult.shareText
                val images = ArrayList<String?>().apply { add(rewardResult.shareImg ?: "") }
                val miniPath = "/pages/details/mocReward/rewardArea?incode=" + (userInfo?.inviteCode ?: "")
                val miniProgramType = 9

                // Snapshot size is the share layout's current width with a height of 80% of it,
                // floored; for example, a 1001 px width gives a 1001 x 800 bitmap.
                val width = moli_result_extra_share_layout.width
                val height = floor(moli_result_extra_share_layout.width * 0.8).toInt()
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // draw() renders the view's current pixels into the bitmap, which is handed to the
                // share dialog inside ShareInfo.
                moli_result_extra_share_layout.draw(canvas)

                // shareId falls back to empty when pId is null; the mini path and productType are
                // passed along to the dialog unchanged.
                ShareDialog.newInstance(
                        ShareInfo(
                                shareId = rewardResult.pId ?: "",
                                title = "",
                                url = "https://share.toyshop.example/skip.html?molishangList=1",
                                shareWord = shareText,
                                transaction = "Other",
                                description = title,
                                imageUrl = images,
                                path = miniPath,
                                productType = miniProgramType,
                                bitMap = bitmap
                        )
                )
                        .show(supportFragmentManager, "Share")
            }
        }
    }

    /**
     * Any touch that reaches the activity, meaning no child view consumed it, closes the screen.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        finish()
        return true
    }

    /**
     * Runs the entry sequence. The container widens while fading in over 300 ms, the buttons fade,
     * and the item texts and image run their resource animations. Unless onceTry is set, timers at
     * 400 and 450 ms then reveal the fragment and score rows and start the sunshine sweep.
     */
    private fun anim() {
        val height = dp2px(597)
        // The label layoutAnimator lets the inner block refer to this width animator next to the
        // alpha animator, so both play together in one 300 ms AnimatorSet; the start and end
        // params have widths 0 and 375 dp.
        ObjectAnimator.ofObject(moli_anim_layout_1, "layoutParams", WidthEvaluator(moli_anim_layout_1), ViewGroup.LayoutParams(0, height), ViewGroup.LayoutParams(dp2px(375), height)).run layoutAnimator@{
            ObjectAnimator.ofFloat(moli_anim_layout_1, "alpha", 0f, 1f).run {
                AnimatorSet().apply {
                    playTogether(this@layoutAnimator, this@run)
                }.run {
                    duration = 300
                    start()
                }
            }
        }
        blindbox_congratulation_share.startAnimation(alphaAnimation)
        blindbox_congratulation_share_bottom.startAnimation(alphaAnimation)
        blindbox_congratulation_finish1.startAnimation(alphaAnimation)
        blindbox_congratulation_finish2.startAnimation(alphaAnimation)
        moli_result_item_type.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.moli_text_in))
        moli_result_item_image.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.moli_imge_in).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The star appears only after the image animation ends, and only for childType
                    // 4, 5 or 10, not 11.
                    moli_result_item_star.visibility = if (prizeInfo.childType == 4 || prizeInfo.childType == 5 || prizeInfo.childType == 10) View.VISIBLE else View.GONE
                }
            })
        })
        moli_result_item_name.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.moli_text_in))
        // Try and cabinet modes end here, with no fragment, score or sunshine reveal and no
        // moLiKing request.
        if (onceTry)
            return
        if (showFragmentLayout)
            // The fragment icon appears 400 ms in, 50 ms before its text, background and count
            // appear at 450 ms.
            animDisposables.add(Observable.timer(400, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        moli_result_extra_reward.visibility = View.VISIBLE
                        moli_result_extra_reward_icon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.moli_imge_in))
                    })
        // Timer ticks are moved to the main thread because the callback changes views.
        animDisposables.add(Observable.timer(450, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    moli_result_score.visibility = View.VISIBLE
                    moli_result_score.startAnimation(alphaAnimation)
                    if (showFragmentLayout) {
                        moli_result_extra_reward_text.visibility = View.VISIBLE
                        moli_result_extra_reward_text.startAnimation(alphaAnimation)
                        moli_result_extra_reward_bg.visibility = View.VISIBLE
                        moli_result_extra_reward_bg.startAnimation(alphaAnimation)
                        moli_result_extra_reward_count.visibility = View.VISIBLE
                        moli_result_extra_reward_count.startAnimation(alphaAnimation)
                    }


                    // Sunshine width runs from 10 to 343 dp in 200 ms while its alpha fades from 1
                    // to 0 in 300 ms; playTogether starts both at once, so the set ends after 300
                    // ms.
                    ObjectAnimator.ofObject(moli_result_sunshine, "layoutParams", WidthEvaluator(moli_result_sunshine), ViewGroup.LayoutParams(dp2px(10), dp2px(20)), ViewGroup.LayoutParams(dp2px(343), dp2px(20)))
                            .apply {
                                duration = 200
                            }.run sunshineWidth@{
                                ObjectAnimator.ofFloat(moli_result_sunshine, "alpha", 1f, 0f)
                                        .apply {
                                            duration = 300
                                        }.run {
                                            AnimatorSet().apply {
                                                playTogether(this@sunshineWidth, this@run)
                                            }.run {
                                                // This first listener only makes the sunshine
                                                // visible when the set starts.
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {
                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                        moli_result_sunshine.visibility = View.VISIBLE
                                                    }
                                                })
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {
                                                    }

                                                    // Hides the sunshine and, for isKing == 1, fetches
                                                    // MoliKing and opens the brave dialog with it. On
                                                    // any error, including a null result rejected by
                                                    // RxJava's map, the same dialog opens without the
                                                    // object.
                                                    override fun onAnimationEnd(animation: Animator?) {
                                                        moli_result_sunshine.visibility = View.GONE
                                                        if (prizeInfo.isKing == 1) {
                                                            repositoryManager.obtainRetrofitService(ProductService::class.java).moLiKing()
                                                                    .subscribeOn(Schedulers.io())
                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                    .map { it.result }
                                                                    .subscribe(object : ErrorHandleSubscriber<MoliKing>(errorHandler) {
                                                                        override fun onNext(t: MoliKing) {
                                                                            ARouter.getInstance().build("/PAGE/product/bounty/dialog/brave")
                                                                                    .withObject("KEY_OBJECT", t)
                                                                                    .navigation(activity, LoginNavigationCallbackImpl())
                                                                        }

                                                                        override fun onError(t: Throwable) {
                                                                            ARouter.getInstance().build("/PAGE/product/bounty/dialog/brave")
                                                                                    .navigation(activity, LoginNavigationCallbackImpl())
                                                                        }
                                                                    })
                                                        }
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                    }
                                                })
                                                start()
                                            }
                                        }
                            }
                })
    }

    override fun onDestroy() {
        // Cancels pending timer subscriptions so their callbacks do not run after the screen is
        // destroyed.
        animDisposables.clear()
        super.onDestroy()
    }
}
