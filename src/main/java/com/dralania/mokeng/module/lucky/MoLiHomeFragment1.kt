/*
 * Shows lucky items in two horizontal lists that move together: a tappable top strip and a center
 * list that only code can scroll. A buy button shows the selected item's price. lazyLoadData fills
 * the shared item list and a queue of roll entries from the server; the roll entries feed a
 * looping three-slot animation. Taps and arrow buttons move selectedPosition and then call
 * updateText. BuyClickListener and the animation classes read selectedPosition, mCenterAdapter and
 * layoutList. An event-bus handler polls for an unread reward result after payment and opens the
 * result page once one arrives.
 */
package com.dralania.mokeng.module.lucky

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.data.entity.LuckListInfo
import com.dralania.mokeng.app.data.entity.MoLiRoll
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.module.product.BountyMKActivity
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation

import io.reactivex.functions.Predicate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.moli_fragment_home1.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

class MoLiHomeFragment1 : MySupportFragment<IPresenter>() {

    /**
     * Index of the current item in both lists; it is also read by BuyClickListener.
     */
    var selectedPosition = 0
    /**
     * One list backs both adapters, so a single clear and addAll updates both before each adapter
     * is notified.
     */
    private val mList by lazy {
        mutableListOf<LuckInfo>()
    }
    private val mTopAdapter by lazy {
        HomeTopAdapter(mList)
    }
    val mCenterAdapter by lazy {
        HomeCenterAdapter(mList)
    }

    companion object {
        fun newInstance() = MoLiHomeFragment1()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.moli_fragment_home1, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The top strip's layout manager uses a scroller that centers the target item instead of
        // merely bringing it on screen.
        recycler_top.layoutManager =
            object : LinearLayoutManager(mContext, HORIZONTAL, false) {
                override fun smoothScrollToPosition(
                    recyclerView: RecyclerView,
                    state: RecyclerView.State?,
                    position: Int
                ) {
                    val linearSmoothScroller = CenterSmoothScroller(recyclerView.context)
                    linearSmoothScroller.targetPosition = position
                    startSmoothScroll(linearSmoothScroller)
                }

                inner class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
                    override fun calculateDtToFit(
                        viewStart: Int,
                        viewEnd: Int,
                        boxStart: Int,
                        boxEnd: Int,
                        snapPreference: Int
                    ): Int {
                        // Returns the distance from the view's center to the box's center. For
                        // example, a box of 0..1080 (center 540) and a view of 400..600 (center
                        // 500) give 40.
                        return (boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2))
                    }
                }
            }
        mTopAdapter.bindToRecyclerView(recycler_top)
        mTopAdapter.setOnItemClickListener { _, view, position ->
            val animated = position - selectedPosition < 5 && position - selectedPosition > -5
            selectedPosition = position
            recycler_top.smoothScrollToPosition(selectedPosition)
            if (animated)
                recycler_center.smoothScrollToPosition(selectedPosition)
            else
                recycler_center.scrollToPosition(selectedPosition)
            updateText()
        }
        // Snaps the top strip so that one item settles centered after a fling.
        PagerSnapHelper().attachToRecyclerView(recycler_top)
        recycler_top.scrollToPosition(selectedPosition)
        // Because every touch is consumed, the center list moves only through the scroll calls in
        // this class.
        recycler_center.setOnTouchListener(ConsumeTouchListener)
        // The center list uses MoLiSmoothScroller, which aligns the item's start edge with the
        // list's start edge at a fixed per-pixel speed.
        recycler_center.layoutManager =
            object : LinearLayoutManager(mContext, HORIZONTAL, false) {
                override fun smoothScrollToPosition(
                    recyclerView: RecyclerView,
                    state: RecyclerView.State?,
                    position: Int
                ) {
                    val linearSmoothScroller = MoLiSmoothScroller(recyclerView, recyclerView.context)
                    linearSmoothScroller.targetPosition = position
                    startSmoothScroll(linearSmoothScroller)
                }
            }
        mCenterAdapter.bindToRecyclerView(recycler_center)
        // A child click on any center item opens the page for selectedPosition, not for the
        // clicked position.
        mCenterAdapter.setOnItemChildClickListener { _, view, position ->
            PageUtils.jumpLuck(activity, mCenterAdapter.getItem(selectedPosition).id)
        }
        btn_left.setOnClickListener {
            // Each arrow moves both lists by one item and then refreshes the price text and the
            // top highlight.
            selectedPosition--
            recycler_top.smoothScrollToPosition(selectedPosition)
            recycler_center.smoothScrollToPosition(selectedPosition)
            updateText()
        }
        btn_right.setOnClickListener {
            selectedPosition++
            recycler_top.smoothScrollToPosition(selectedPosition)
            recycler_center.smoothScrollToPosition(selectedPosition)
            updateText()
        }
        // BuyClickListener reads selectedPosition and mCenterAdapter from this fragment when
        // tapped.
        btn_buy.setOnClickListener(BuyClickListener(this))
        // Opens the record page through ARouter and passes the login navigation callback.
        click.setOnClickListener {
            ARouter.getInstance()
                .build("/PAGE/mine/lucky/record1")
                .navigation(
                    activity,
                    LoginNavigationCallbackImpl()
                )
        }
    }

    private fun updateText() {
        // Calling getItem on an empty list would have no item to read, so nothing is updated until
        // data arrives.
        if (mList.isEmpty())
            return
        val luckInfo = mCenterAdapter.getItem(selectedPosition)
        // The price goes through removeZero before being put into the button label.
        btn_buy.text = "¥" + removeZero(luckInfo.presentPrice.toString()) + " 立即开箱"
        // The top adapter gets the new index and redraws every row so that the highlight moves.
        mTopAdapter.selectedPosition=selectedPosition
        mTopAdapter.notifyDataSetChanged()
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        // Both requests here are bound to the fragment's lifecycle, and their mapping step runs on
        // the main thread.
        val luckList = repositoryManager.obtainRetrofitService(ProductService::class.java)
            .moLiListInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(LuckListMapper)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
        luckList.subscribe(object : ErrorHandleSubscriber<LuckListInfo>(errorHandler) {
            override fun onNext(luckList: LuckListInfo) {
                // The shared list is replaced in place, so both adapters see the new items.
                mList.clear()
                mList.addAll(luckList.productList)
                mTopAdapter.notifyDataSetChanged()
                mCenterAdapter.notifyDataSetChanged()
                // Starts at a multiple of the list size, so the position modulo the size is 0. For
                // example, 5 items give 50000. The top strip is scrolled two positions beyond
                // this.
                selectedPosition = mList.size * 10000
                recycler_top.scrollToPosition(selectedPosition + 2)
                recycler_center.scrollToPosition(selectedPosition)
                updateText()
            }
        })
        // Loads the roll entries that the ranking slots cycle through.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .moLiRoll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(RollListMapper)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<MoLiRoll>>(errorHandler) {
                override fun onNext(rolls: List<MoLiRoll>) {
                    mRollQueue.clear()
                    mRollQueue.addAll(rolls)
                    // The chain starts only when there are entries, because anim picks an entry
                    // modulo the queue size.
                    if (mRollQueue.isNotEmpty())
                        anim()
                }
            })
    }

    /**
     * The three slot views, indexed by the position argument of anim; they are resolved on first
     * use, after the view exists.
     */
    val layoutList by lazy {
        arrayListOf(moli_list_ranking_anim1,
                    moli_list_ranking_anim2,
                    moli_list_ranking_anim3)
    }
    private val avatarList by lazy {
        arrayListOf(
            moli_list_ranking_anim_avatar1,
            moli_list_ranking_anim_avatar2,
            moli_list_ranking_anim_avatar3
        )
    }
    private val textList by lazy {
        arrayListOf(
            moli_list_ranking_anim_text1,
            moli_list_ranking_anim_text2,
            moli_list_ranking_anim_text3
        )
    }

    /**
     * Roll entries shown by the slots; emptying it stops the animation chain.
     */
    private val mRollQueue by lazy {
        mutableListOf<MoLiRoll>()
    }

    /**
     * Number of completed three-slot rounds; together with the slot index, it selects which roll
     * entry to show.
     */
    private var currentRollPosition = 0

    override fun onDestroy() {
        // Clearing the queue makes the next delayed anim call return early, which ends the loop.
        mRollQueue.clear()
        super.onDestroy()
    }

    /**
     * Animates one slot (0, 1 or 2) with the next roll entry. MoLiAnimListener then schedules the
     * following slot, so each call continues the loop.
     */
    fun anim(position: Int = 0) {
        if (mRollQueue.isEmpty())
            return
        layoutList[position].visibility = View.VISIBLE
        // Slots take consecutive entries across rounds. For example, with 5 entries, round 0 shows
        // entries 0,1,2 and round 1 shows entries 3,4,0.
        val moLiRoll = mRollQueue[(currentRollPosition * 3 + position) % mRollQueue.size]
        // The round counter advances only after the last slot has taken its entry.
        if (position == 2)
            currentRollPosition++
        val f0 = ObjectAnimator.ofFloat(layoutList[position], "translationY", 0f, -50.dp2px().toFloat())
        f0.duration = 1500
        f0.interpolator = AccelerateInterpolator()
        // For the second 1500 ms it rises from -50 dp to -82 dp while it decelerates.
        val f1 =
            ObjectAnimator.ofFloat(layoutList[position], "translationY", -50.dp2px().toFloat(), -82.dp2px().toFloat())
        f1.duration = 1500
        f1.startDelay = 1500
        f1.interpolator = DecelerateInterpolator()
        // The fade runs during the same second half, so the slot disappears as it finishes rising.
        val f4 = ObjectAnimator.ofFloat(layoutList[position], "alpha", 1f, 0.0f)
        f4.duration = 1500
        f4.startDelay = 1500
        val f5 = ObjectAnimator.ofFloat(layoutList[position], "scaleX", 0.0f, 1.0f)
        f5.duration = 1500
        val f6 = ObjectAnimator.ofFloat(layoutList[position], "scaleY", 0.0f, 1.0f)
        f6.duration = 1500
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(f0, f1, f4, f5, f6)
        // The text and avatar are set before the animation starts; the avatar is loaded at 28 dp
        // and cropped to a circle.
        textList[position].text = moLiRoll.remark
        GlideArms.with(mContext)
            .load(moLiRoll.userAvatar)
            .apply(RequestOptions().override(28.dp2px()).transform(CropCircleTransformation(activity)))
            .into(avatarList[position])
        animatorSet.addListener(MoLiAnimListener(this, f0, f1, f4, f5, f6, position))
        animatorSet.start()
    }

    /**
     * Event-bus handler that asks the server for an unread reward result after a payment and
     * retries while the result is still empty.
     */
    @Subscriber(tag = "TAG_BlindBox")
    fun getBuyCongratulation(event: BlindBoxEvent) {
        //若处于魔礼界面，不显示提示
        AppManager.getAppManager().activityList.reversed().forEach {
            if (it is BountyMKActivity) return
        }
        // A payComplete of 0 triggers nothing, and the handler also needs a repository manager.
        if (event.payComplete != 0 && repositoryManager != null) {
            if (event.payComplete == 1)
                // A payComplete of 1 starts a fresh polling sequence.
                checkCount = 0
            // Each empty result raises checkCount by one, so polling stops once it passes 7.
            if (checkCount > 7)
                return

            repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderMoliUnread()
                .delay((if (checkCount > 0) 300L else 0L), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(object : Predicate<CommonResponse<MoLiRewardResult>> {
                    override fun test(listCommonResponse: CommonResponse<MoLiRewardResult>): Boolean {
                        // A null result counts as a miss. It triggers another call with a new
                        // event, and the stream emits nothing.
                        if (listCommonResponse.result == null) {
                            checkCount++;
                            getBuyCongratulation(BlindBoxEvent(10))
                            return false
                        }
                        return true
                    }
                })
                .map(RewardResultMapper)
                .compose(RxLifecycle.bindUntilEvent<MoLiRewardResult, FragmentEvent>(provideLifecycleSubject(), FragmentEvent.DESTROY))
                .subscribe(object : ErrorHandleSubscriber<MoLiRewardResult>(errorHandler) {
                    override fun onNext(result: MoLiRewardResult) {
                        // A result with an empty list opens no page.
                        if (result.list.isEmpty())
                            return
                        ARouter.getInstance()
                            .build("/PAGE/product/bounty/result")
                            .withObject("KEY_OBJECT", result)
                            .navigation(
                                activity,
                                LoginNavigationCallbackImpl()
                            )
                    }
                })
        }
    }

    /**
     * Retry counter for the reward polling; only a payComplete of 1 resets it.
     */
    private var checkCount = 0

}
