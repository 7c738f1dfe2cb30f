/*
 * Shows a result screen for up to five reward items, animates them in one after another, and
 * offers share and navigation actions. The reward data arrives in rewardResult, which the injector
 * must set before initData runs. initData checks that data, fills each item slot through updateUi
 * (which also sets showKing), and then calls anim. anim drives a fixed timeline with animators and
 * RxJava timers whose subscriptions go into disposables, and those are disposed in onDestroy. When
 * the final sweep ends and some item was flagged as king, a king request runs and opens a
 * follow-up route. onClick handles the buttons, and most of them close this screen.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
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
import com.dralania.mokeng.app.utils.WidthEvaluator
import com.dralania.mokeng.app.utils.createImage
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.widget.FontTextView1
import com.dralania.mokeng.widget.ShadowContainer
import com.dralania.mokeng.widget.dialog.ActivityRuleDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

import java.util.concurrent.TimeUnit

import kotlin.math.floor

/**
 * ARouter opens this screen by this path, and the companion injector fills rewardResult from the
 * "KEY_OBJECT" extra.
 */
@Route(path = "/PAGE/product/bounty/dialog2/mk")
class BountyMKDialog2Activity : MySupportActivity<IPresenter>() {

    /**
     * This stays uninitialized when the injector has no serialization service or the parse yields
     * null, so initData checks isInitialized before any use.
     */
    lateinit var rewardResult: MoLiRewardResult
    /**
     * This is true only when fragmentNum is above zero. It gates the extra reward icon at 1200 ms
     * and its text, background and count at 1250 ms.
     */
    private var showFragmentLayout: Boolean = false
    /**
     * updateUi only ever sets this to true, and it is read only when the sweep animation ends.
     * initData fills every slot before calling anim, so the flag is final by then.
     */
    private var showKing: Boolean = false
    private var userInfo: UserInfo? = null
    /**
     * This collects the interval, the timers and the king request. Disposing it in onDestroy stops
     * later ticks from touching views of a closed screen.
     */
    private val disposables = CompositeDisposable()

    /**
     * This and the six lists below are parallel: index i in each list belongs to the same item
     * slot. Adding a slot means extending every list and raising the cap of 5 in updateUi and
     * anim.
     */
    private val imageList: List<ImageView> by lazy {
        mutableListOf<ImageView>().also {
            it.add(findViewById(R.id.moli_result_item_image1))
            it.add(findViewById(R.id.moli_result_item_image2))
            it.add(findViewById(R.id.moli_result_item_image3))
            it.add(findViewById(R.id.moli_result_item_image4))
            it.add(findViewById(R.id.moli_result_item_image5))
        }
    }
    /**
     * Each badge is visible only for an item whose isKing is 1.
     */
    private val kingList: List<FontTextView1> by lazy {
        mutableListOf<FontTextView1>().also {
            it.add(findViewById(R.id.moli_result_item_king1))
            it.add(findViewById(R.id.moli_result_item_king2))
            it.add(findViewById(R.id.moli_result_item_king3))
            it.add(findViewById(R.id.moli_result_item_king4))
            it.add(findViewById(R.id.moli_result_item_king5))
        }
    }
    /**
     * Each view shows the item's remark, tinted by childType.
     */
    private val typeList: List<FontTextView1> by lazy {
        mutableListOf<FontTextView1>().also {
            it.add(findViewById(R.id.moli_result_item_type1))
            it.add(findViewById(R.id.moli_result_item_type2))
            it.add(findViewById(R.id.moli_result_item_type3))
            it.add(findViewById(R.id.moli_result_item_type4))
            it.add(findViewById(R.id.moli_result_item_type5))
        }
    }
    /**
     * Each view shows the item's skuProperties, in the same tint as the type text.
     */
    private val nameList: List<TextView> by lazy {
        mutableListOf<TextView>().also {
            it.add(findViewById(R.id.moli_result_item_name1))
            it.add(findViewById(R.id.moli_result_item_name2))
            it.add(findViewById(R.id.moli_result_item_name3))
            it.add(findViewById(R.id.moli_result_item_name4))
            it.add(findViewById(R.id.moli_result_item_name5))
        }
    }
    /**
     * The shadow colour follows childType, and the shadow is drawn only for types 4, 5, 10 and 11.
     */
    private val shadowList: List<ShadowContainer> by lazy {
        mutableListOf<ShadowContainer>().also {
            it.add(findViewById(R.id.moli_result_item_shadow1))
            it.add(findViewById(R.id.moli_result_item_shadow2))
            it.add(findViewById(R.id.moli_result_item_shadow3))
            it.add(findViewById(R.id.moli_result_item_shadow4))
            it.add(findViewById(R.id.moli_result_item_shadow5))
        }
    }
    /**
     * A star is shown only after the image's entry animation ends, and only for types 4, 5 and 10.
     */
    private val starList: List<LottieAnimationView> by lazy {
        mutableListOf<LottieAnimationView>().also {
            it.add(findViewById(R.id.moli_result_item_star1))
            it.add(findViewById(R.id.moli_result_item_star2))
            it.add(findViewById(R.id.moli_result_item_star3))
            it.add(findViewById(R.id.moli_result_item_star4))
            it.add(findViewById(R.id.moli_result_item_star5))
        }
    }
    /**
     * anim makes these containers visible one per interval tick, in index order.
     */
    private val layoutList: List<ConstraintLayout> by lazy {
        mutableListOf<ConstraintLayout>().also {
            it.add(findViewById(R.id.moli_result_item_1))
            it.add(findViewById(R.id.moli_result_item_2))
            it.add(findViewById(R.id.moli_result_item_3))
            it.add(findViewById(R.id.moli_result_item_4))
            it.add(findViewById(R.id.moli_result_item_5))
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.blindbox_mk_dialog_activity2
    }

    // Skips the base class orientation setup
    override fun initOrientation() {}

    /**
     * Sets dark status bar icons, uses R.id.view as the status bar spacer so content does not sit
     * under the bar, and makes the navigation bar transparent.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsLayoutOverlapEnable(true)
            .statusBarView(R.id.view)
            .transparentNavigationBar()
            .init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // This is the precondition for the rest of the screen. Later code reads list[0] and fills
        // from slot 0, so a missing or empty result closes the screen, and the return stops the
        // setup.
        if (!this::rewardResult.isInitialized || rewardResult.list.isEmpty()) {
            finish()
            return
        }
        // The user may be absent from the cache. In that case the invite code falls back to an
        // empty string in the image and the share path.
        userInfo = cache[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?

        findViewById<ConstraintLayout>(R.id.moli_anim_layout_1).layoutParams.apply {
            // The panel grows by 19 dp to fit the extra text line: with dslText it becomes 616 dp,
            // and without it 597 dp.
            height = dp2px(597 + if (rewardResult.dslText.isNullOrEmpty()) 0 else 19)
        }
        findViewById<TextView>(R.id.blindbox_congratulation_shang).apply {
            visibility = if (rewardResult.dslText.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = rewardResult.dslText
        }
        // For example, fragmentNum 3 gives true, while 0 gives false.
        showFragmentLayout = rewardResult.fragmentNum > 0

        for (i in rewardResult.list.indices) {
            // Only the first five entries get a slot, and extra entries are ignored. Reading
            // imageList.size here also triggers that list's lazy lookup.
            if (i < imageList.size) updateUi(rewardResult.list[i], i)
        }

        // The image is built by createImage from an invite link carrying the user's code, at 54 x
        // 54 dp in black on white, then loaded into the code view.
        GlideArms.with(activity)
            .load(
                createImage(
                    "https://www.shop.example/moc/wxmini/moc.html?incode=${userInfo?.inviteCode ?: ""}",
                    dp2px(54), dp2px(54),
                    resources.getColor(R.color.custom_black),
                    resources.getColor(R.color.custom_white)
                )
            )
            .into(findViewById<ImageView>(R.id.blindbox_congratulation_code))

        // This runs last, so every slot and showKing are set before the timeline starts.
        anim()
    }


    /**
     * Four branches start navigation or post an event and then finish. The two share-related
     * branches keep the screen open.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.moli_result_extra_reward_layout -> {
                // The login navigation callback decides what happens when the target route needs a
                // signed-in user. finish runs right after navigation starts.
                ARouter.getInstance().build("/PAGE/blindBox/cabinet")
                    .withInt("KEY_POSITION", 0)
                    .navigation(activity, LoginNavigationCallbackImpl())
                finish()
            }
            R.id.blindbox_congratulation_finish1 -> {
                ARouter.getInstance().build("/PAGE/blindBox/deal/moli")
                    .navigation(activity, LoginNavigationCallbackImpl())
                finish()
            }
            R.id.blindbox_congratulation_finish2 -> {
                // Instead of opening a route, this posts 5 under the "TAG_BlindBox" tag to
                // EventBus subscribers.
                EventBus.getDefault().post(5, "TAG_BlindBox")
                finish()
            }
            R.id.moli_result_score_layout -> {
                ARouter.getInstance().build("/PAGE/rank/moli")
                    .navigation(activity, LoginNavigationCallbackImpl())
                finish()
            }
            // Opens the share rules text in a dialog.
            R.id.blindbox_congratulation_share_bottom -> ActivityRuleDialog(activity, rewardResult.shareRule).show()
            R.id.blindbox_congratulation_share -> {
                // When isFastDoubleClick(1500) reports a repeat tap, nothing is recorded,
                // requested or shown.
                if (DoubleUtils.isFastDoubleClick(1500)) return
                // This is a fire-and-forget event record. Both callbacks are empty, so its result
                // and errors are ignored. Reading list[0] relies on the non-empty check in
                // initData.
                repositoryManager.obtainRetrofitService(CommonService::class.java).run {
                    actionRecord(mutableMapOf<String, Any>().apply {
                        put("event", "mls_zj_share_event")
                        put("type", "1")
                        put("extra", rewardResult.list[0].pId ?: "")
                    }).subscribeOn(Schedulers.io()).subscribe({}, {})
                }
                // Only the first item of childType 4 or 5 triggers moLiShare, and break stops
                // after it. That item's id must be non-null, or the !! throws.
                for (blindBoxes in rewardResult.list) {
                    if (blindBoxes.childType == 4 || blindBoxes.childType == 5) {
                        repositoryManager.obtainRetrofitService(ProductService::class.java).run {
                            moLiShare(blindBoxes.id!!).subscribeOn(Schedulers.io())
                                .subscribe({}, {})
                        }
                        break
                    }
                }
                // The bitmap takes the share layout's width and 0.8 of that width, rounded down,
                // as its height. For example, a width of 500 px gives 400 px. The layout must be
                // laid out with a non-zero width, or createBitmap throws.
                val shareBitmap =
                    Bitmap.createBitmap(
                        findViewById<ConstraintLayout>(R.id.moli_result_extra_share_layout).width,
                        floor(findViewById<ConstraintLayout>(R.id.moli_result_extra_share_layout).width * 0.8).toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                val c = Canvas(shareBitmap)
                // This renders the layout's current on-screen state into the bitmap that the share
                // dialog receives.
                findViewById<ConstraintLayout>(R.id.moli_result_extra_share_layout).draw(c)
                // The image URL list always holds exactly one entry, which is empty when shareImg
                // is null.
                ShareDialog.newInstance(
                    ShareInfo(
                        shareId = rewardResult.pId ?: "",
                        title = "",
                        url = "https://h5.play.example/skip.html?molishangList=1",
                        shareWord = rewardResult.shareText ?: "",
                        transaction = "Other",
                        description = rewardResult.shareText,
                        imageUrl = mutableListOf<String?>().apply { add(rewardResult.shareImg ?: "") },
                        path = "/pages/details/mocReward/rewardArea?incode=${userInfo?.inviteCode ?: ""}",
                        productType = 9,
                        bitMap = shareBitmap
                    )
                ).show(supportFragmentManager, "Share")
            }
            else -> {
            }
        }
    }

    private fun updateUi(blindBoxes: BlindBoxCongratulation, position: Int) {
        // This cap matches the five-slot view lists, so a higher position cannot index past them.
        if (position >= 5) return
        GlideArms.with(activity).load(blindBoxes.coverPic)
            .apply(
                RequestOptions()
                    .override(dp2px(84))
                    .transform(
                        CenterCrop(),
                        RoundedCorners(dp2px(8))
                    )
            )
            .into(imageList[position])
        nameList[position].text = blindBoxes.skuProperties
        typeList[position].text = blindBoxes.remark
        // childType picks the tint: 4 or 5 gives gold, 10 gives purple, 11 gives blue, and
        // anything else gives white.
        val color = resources.getColor(
            when (blindBoxes.childType) {
                4, 5 -> R.color.moli_color_gold
                10 -> R.color.moli_color_purple
                11 -> R.color.moli_color_blue
                else -> R.color.white
            }
        )

        kingList[position].visibility = if (blindBoxes.isKing == 1) View.VISIBLE else View.GONE
        // One king among the shown items is enough to trigger the king request at the end of anim.
        if (blindBoxes.isKing == 1) showKing = true
        nameList[position].setTextColor(color)
        typeList[position].setTextColor(color)
        shadowList[position].setShadowColor(color)
        shadowList[position].setDrawShadow(
            blindBoxes.childType == 4 || blindBoxes.childType == 5 || blindBoxes.childType == 10 || blindBoxes.childType == 11
        )
        // These two totals are the same for every slot, so each call rewrites the same text. For
        // example, fragmentNum 3 shows "x3" and magicNum 20 shows "+20".
        findViewById<FontTextView1>(R.id.moli_result_extra_reward_count).text =
            "x${rewardResult.fragmentNum}"
        findViewById<FontTextView1>(R.id.moli_result_score_count).text =
            "+${rewardResult.magicNum}"
    }

    /**
     * Any touch that no child view consumes closes the screen.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        // Disposing first stops pending timer callbacks before the activity tears down.
        disposables.dispose()
        super.onDestroy()
    }


    /**
     * This single one-second fade-in instance is shared by every view that fades in below.
     */
    private val alphaAnimation: AlphaAnimation by lazy {
        AlphaAnimation(0F, 1F).apply { duration = 1000 }
    }


    /**
     * The timeline runs as follows. At 0 ms the main panel widens from 0 to 375 dp and fades in
     * over 300 ms. Item i appears at i x 200 ms. At 1200 ms the extra reward icon appears, if any.
     * At 1250 ms the score panel appears and the sweep plays.
     */
    private fun anim() {

        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofObject(
                    findViewById<ConstraintLayout>(R.id.moli_anim_layout_1),
                    "layoutParams",
                    WidthEvaluator(findViewById(R.id.moli_anim_layout_1)),
                    ViewGroup.LayoutParams(0, dp2px(597)),
                    ViewGroup.LayoutParams(
                        dp2px(375),
                        dp2px(597)
                    )
                ),
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(R.id.moli_anim_layout_1), "alpha", 0F, 1F
                )
            )
            duration = 300
        }.start()

        findViewById<RelativeLayout>(R.id.blindbox_congratulation_share_code).startAnimation(
            alphaAnimation
        )
        findViewById<FontTextView1>(R.id.blindbox_congratulation_finish1).startAnimation(
            alphaAnimation
        )
        findViewById<FontTextView1>(R.id.blindbox_congratulation_finish2).startAnimation(
            alphaAnimation
        )

        // take limits ticks to min(5, size). For example, three items tick at 0, 200 and 400 ms
        // for slots 0, 1 and 2. observeOn moves each tick to the main thread, because interval
        // emits on the computation scheduler.
        Observable.interval(0, 200, TimeUnit.MILLISECONDS)
            .take(minOf(5, rewardResult.list.size).toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                // Interval values count up from 0, so each value is directly the slot index.
                val i = it.toInt()
                layoutList[i].visibility = View.VISIBLE
                typeList[i].startAnimation(
                    AnimationUtils.loadAnimation(
                        activity,
                        R.anim.moli_text_in
                    )
                )
                imageList[i].startAnimation(
                    AnimationUtils.loadAnimation(activity, R.anim.moli_imge_in)
                        .also { animation ->
                            animation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation?) {
                                }

                                // The star for slot i appears only once that slot's image has
                                // finished entering.
                                override fun onAnimationEnd(animation: Animation?) {
                                    starList[i].visibility =
                                        if (rewardResult.list[i].childType == 4 || rewardResult.list[i].childType == 5 || rewardResult.list[i].childType == 10) View.VISIBLE else View.GONE
                                }

                                override fun onAnimationRepeat(animation: Animation?) {
                                }
                            }
                            )
                        }
                )
                nameList[i].startAnimation(
                    AnimationUtils.loadAnimation(
                        activity,
                        R.anim.moli_text_in
                    )
                )
            }
        // This is skipped entirely when there are no fragments, so the extra reward section stays
        // hidden.
        if (showFragmentLayout) Observable.timer(1200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                findViewById<ConstraintLayout>(R.id.moli_result_extra_reward).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.moli_result_extra_reward_icon).startAnimation(
                    AnimationUtils.loadAnimation(activity, R.anim.moli_imge_in)
                )
            }
        // This runs 50 ms after the extra reward icon and reveals the score panel, plus the extra
        // reward text, background and count when there are fragments.
        Observable.timer(1250, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                findViewById<ConstraintLayout>(R.id.moli_result_score).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.moli_result_score).startAnimation(alphaAnimation)

                if (showFragmentLayout) {
                    findViewById<FontTextView1>(R.id.moli_result_extra_reward_text).also { view ->
                        view.visibility = View.VISIBLE
                        view.startAnimation(alphaAnimation)
                    }
                    findViewById<View>(R.id.moli_result_extra_reward_bg).also { view ->
                        view.visibility = View.VISIBLE
                        view.startAnimation(alphaAnimation)
                    }
                    findViewById<FontTextView1>(R.id.moli_result_extra_reward_count).also { view ->
                        view.visibility = View.VISIBLE
                        view.startAnimation(alphaAnimation)
                    }
                }

                // The sweep widens from 10 to 343 dp over 200 ms while fading from 1 to 0 over 300
                // ms. The set ends after its longer child, at 300 ms.
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofObject(
                            findViewById<ImageView>(R.id.moli_result_sunshine),
                            "layoutParams",
                            WidthEvaluator(findViewById(R.id.moli_result_sunshine)),
                            ViewGroup.LayoutParams(dp2px(10), dp2px(20)),
                            ViewGroup.LayoutParams(dp2px(343), dp2px(20))
                        ).also { animator -> animator.duration = 200 },
                        ObjectAnimator.ofFloat(
                            findViewById<ImageView>(R.id.moli_result_sunshine), "alpha", 1F, 0F
                        ).also { animator -> animator.duration = 300 }
                    )
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {}
                        // The sweep view is made visible only when the set actually starts, so it
                        // never shows before the animation.
                        override fun onAnimationStart(animation: Animator) {
                            findViewById<ImageView>(R.id.moli_result_sunshine).visibility =
                                View.VISIBLE
                        }
                    })
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                        }

                        // The sweep is hidden once it ends. The king request then runs only if
                        // some shown item had isKing 1, and its subscription joins disposables.
                        override fun onAnimationEnd(animation: Animator?) {
                            findViewById<ImageView>(R.id.moli_result_sunshine).visibility =
                                View.GONE
                            if (showKing) repositoryManager?.obtainRetrofitService(ProductService::class.java)
                                ?.moLiKing()
                                ?.subscribeOn(Schedulers.io())?.observeOn(
                                    AndroidSchedulers.mainThread()
                                )?.map { it.result }?.doOnSubscribe { disposables.add(it) }?.subscribe(object :
                                    ErrorHandleSubscriber<MoliKing>(errorHandler) {
                                    override fun onNext(t: MoliKing) {
                                        // Success passes the MoliKing result to the follow-up
                                        // route under "KEY_OBJECT".
                                        ARouter.getInstance()
                                            .build("/PAGE/product/bounty/dialog/brave")
                                            .withObject("KEY_OBJECT", t)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                    }

                                    override fun onError(t: Throwable) {
                                        // On error the same route still opens, but with no object
                                        // attached.
                                        ARouter.getInstance()
                                            .build("/PAGE/product/bounty/dialog/brave")
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                    }
                                })
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }
                    })
                    start()
                }
            }
    }
}
