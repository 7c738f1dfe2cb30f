/*
 * Runs a screen with a horizontal carousel of LuckInfo entries that snaps to one item at a time,
 * above a paged two-column grid of CommentProduct items. The grid can be filtered by type chips
 * and a sort popup. initData wires the views, loads the chips, sets the first sort and loads the
 * first grid page. onResume then fetches the list info and ranking prizes through request and
 * refreshes the chat ticker. The grid filters live in map, which the chip and popup handlers
 * rewrite before calling page.loadPage(true). Share, start and purchase actions each find the
 * carousel item under the PagerSnapHelper's snap view and index mReCommentList by the remainder of
 * its adapter position.
 */
package com.dralania.mokeng.module.newversion

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.utils.DoubleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.addOnPreloadListener
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dao.InfoQueryUtil
import com.dralania.mokeng.app.dao.SocketInfoDao
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckBuyInfo
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.data.entity.LuckListInfo
import com.dralania.mokeng.app.data.entity.LuckRankingPrize
import com.dralania.mokeng.app.data.entity.MoLiBuyInfo
import com.dralania.mokeng.app.data.entity.MoLiRoll
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.socket.SocketInfo
import com.dralania.mokeng.app.socket.SocketLoginSuccess
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.FlowLayoutManager
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.FlowSpacingItemDecoration
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.module.newversion.adapter.MoliTypeAdapter
import com.dralania.mokeng.module.newversion.dialog.CardStartBlindboxDialog
import com.dralania.mokeng.module.newversion.dialog.MoliStartBlindboxDialog
import com.dralania.mokeng.module.product.BountyMKActivity
import com.dralania.mokeng.module.product.MoLiRankingPrizeDialog
import com.dralania.mokeng.module.product.adapter.MoLiReCommentAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.FontTextView1
import com.dralania.mokeng.widget.TextSwitcherView2
import com.dralania.mokeng.widget.ViewPagerIndicator
import com.dralania.mokeng.widget.dialog.ActivityRuleDialog
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupFromTopGrid1
import com.dralania.mokeng.widget.popup.PopupItemClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.min

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * Registered with ARouter under the route path above. As a PopupItemClickListener it takes sort
 * choices through selectItem.
 */
@Route(path = "/PAGE/mokeng/lucky")
class MKLuckyListActivity : MySupportActivity<IPresenter>(), PopupItemClickListener {

    /**
     * Read by share and by the share-badge click. Both do nothing while it is null.
     */
    internal var mInfo: LuckListInfo? = null
    /**
     * The list handed to mAdapter. Grid item clicks index it directly by adapter position.
     */
    internal val mList: MutableList<CommentProduct> by lazy { createMList() }
    internal fun createMList() = ArrayList<CommentProduct>()

    internal val mAdapter: CommentProductAdapter by lazy { CommentProductAdapter(mList) }

    /**
     * One instance both snaps the carousel and later finds the snapped item again, on scroll idle,
     * share, start and purchase.
     */
    private val linearSnapHelper: PagerSnapHelper by lazy { createLinearSnapHelper() }
    internal fun createLinearSnapHelper() = PagerSnapHelper()

    /**
     * Carousel entries. Callers reduce an adapter position with rem against this size before
     * indexing, so position 7 with 5 entries reads index 2.
     */
    internal val mReCommentList: MutableList<LuckInfo> by lazy { createMReCommentList() }
    internal fun createMReCommentList() = ArrayList<LuckInfo>()

    internal val mReCommentAdapter: MoLiReCommentAdapter by lazy {
        MoLiReCommentAdapter(mReCommentList)
    }

    /**
     * Both properties are lazy, so typeAdapter can refer to typeList even though typeList is
     * declared after it. The list is created on the adapter's first use.
     */
    private val typeAdapter: MoliTypeAdapter by lazy { MoliTypeAdapter(typeList) }
    private val typeList: MutableList<AuctionProductType> by lazy { createTypeList() }
    private fun createTypeList() = ArrayList<AuctionProductType>()

    /**
     * showNextRankingRoll takes one entry from this queue per call. The queue is emptied on
     * destroy so no entries outlive the screen.
     */
    internal var mRollQueue: Queue<MoLiRoll> = LinkedList()

    /**
     * Read only by initSwitchMessage, to load stored chat messages for the ticker.
     */
    private val socketInfoDao: SocketInfoDao by lazy { createSocketInfoDao() }
    private fun createSocketInfoDao(): SocketInfoDao {
        return InfoQueryUtil.getInfoDao(SocketInfoDao::class.java)
    }

    /**
     * True until the first onResume. The first request call therefore passes false, and every
     * later resume passes true.
     */
    private var first = true
    /**
     * Counts empty reward polls in getBuyCongratulation. It resets to 0 when an event arrives with
     * payComplete 1, and polling stops once it passes 7.
     */
    private var checkCount = 0
    /**
     * Kept so onDestroy can detach and cancel the sets started by animateShareBadge and anim.
     */
    private var shareAnimSet: AnimatorSet? = null
    private var tryAnimSet: AnimatorSet? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.moli_activity_list
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Opens the home route and finishes this screen, rather than only popping back.
        findViewById<ImageView>(R.id.header_left).setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/home").navigation()
            finish()
        }

        findViewById<FontTextView1>(R.id.moli_list_ranking).setOnClickListener {
            // Taps are dropped while DoubleUtils.isFastDoubleClick(1500) is true. The same guard
            // fronts each navigation and action button below.
            if (DoubleUtils.isFastDoubleClick(1500)) return@setOnClickListener
            ARouter.getInstance().build("/PAGE/rank/moli")
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        findViewById<FontTextView1>(R.id.moli_list_share).setOnClickListener {
            if (DoubleUtils.isFastDoubleClick(1500)) return@setOnClickListener
            share()
        }

        findViewById<FontTextView1>(R.id.moli_list_start).setOnClickListener {
            if (DoubleUtils.isFastDoubleClick(1500)) return@setOnClickListener
            // Start passes false, which opens a purchase dialog in tryOnceTime. Try passes true,
            // which there only records the action event.
            tryOnceTime(false)
        }

        findViewById<FontTextView1>(R.id.moli_list_try).setOnClickListener {
            if (DoubleUtils.isFastDoubleClick(1500)) return@setOnClickListener
            tryOnceTime(true)
        }


        findViewById<LinearLayout>(R.id.moli_header_tools1).setOnClickListener {
            if (DoubleUtils.isFastDoubleClick(1500)) return@setOnClickListener
            ARouter.getInstance().build("/PAGE/mine/diamond").navigation(activity, LoginNavigationCallbackImpl())
        }

        findViewById<LinearLayout>(R.id.moli_header_box).setOnClickListener {
            if (DoubleUtils.isFastDoubleClick(1500)) return@setOnClickListener
            ARouter.getInstance().build("/PAGE/blindBox/cabinet").withInt("KEY_POSITION", 1)
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        findViewById<TextView>(R.id.bounty_king_rule).setOnClickListener(KingRuleClickListener)
        findViewById<ImageView>(R.id.bounty_recharge).setOnClickListener(RechargeClickListener(this))

        findViewById<FontTextView1>(R.id.moli_list_share_anim).setOnClickListener {
            // Shows shareRule once mInfo has loaded. Before that the tap does nothing.
            mInfo?.run { ActivityRuleDialog(activity, shareRule).show() }
        }

        findViewById<RecyclerView>(R.id.moli_list_recomment_recycler).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        }
        mReCommentAdapter.bindToRecyclerView(findViewById(R.id.moli_list_recomment_recycler))
        // Opens the tapped entry by id, wrapping the position into the list's range with rem.
        mReCommentAdapter.setOnItemClickListener { _, _, position ->
            PageUtils.jumpLuck(activity, mReCommentList[position.rem(mReCommentList.size)].id)
        }

        // Attaching the helper makes flings settle on a single item, which findSnapView returns
        // later.
        linearSnapHelper.attachToRecyclerView(findViewById(R.id.moli_list_recomment_recycler))

        findViewById<RecyclerView>(R.id.moli_list_recomment_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val childCount = recyclerView.childCount
                for (i in 0 until childCount) {
                    val childAt = recyclerView.getChildAt(i)
                    // The scale shrinks with the child's distance from the padded start, capped at
                    // one child width. A 300 px child offset by 150 px gets 1 - 0.2 * 0.5 = 0.9.
                    // An offset of 300 px or more gives about 0.8.
                    val scale = 1.0f - 0.19999999f * (min(1.0f, abs(childAt.left - recyclerView.paddingStart) * 1.0f / childAt.width))
                    childAt.scaleY = scale
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling settles, the snapped item's adapter position drives the page
                // indicator. Any exception thrown while reading the snapped view is caught and
                // ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.childCount > 0) try {
                    linearSnapHelper.findSnapView(recyclerView.layoutManager)?.run {
                        val position = (layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                        findViewById<ViewPagerIndicator>(R.id.product_indicator).onPageSelected(position)
                    }
                } catch (e: Exception) {
                }
            }
        })

        findViewById<TextSwitcherView2>(R.id.textSwitcherView).setSwitcherLayout(R.layout.item_switcher_view)
        // Tapping the message ticker opens the chat room.
        findViewById<TextSwitcherView2>(R.id.textSwitcherView).setOnClickListener { MKChatRoomActivity.startChatRoom(activity) }

        initBottom()

        findViewById<RecyclerView>(R.id.moli_type_recycler).layoutManager = FlowLayoutManager()
        findViewById<RecyclerView>(R.id.moli_type_recycler).addItemDecoration(FlowSpacingItemDecoration(dp2px(6)))
        typeAdapter.bindToRecyclerView(findViewById(R.id.moli_type_recycler))
        typeAdapter.setOnItemClickListener { _, _, position ->
            typeList[position].selected = !typeList[position].selected
            typeAdapter.refreshNotifyItemChanged(position)
            // The key is removed first, so when no chip is selected the next load has no
            // classifyIds filter at all.
            map.remove("classifyIds")
            val builder = StringBuilder()
            typeList.forEach {
                if (it.selected) builder.append("${it.id},")
            }
            // With chips 3 and 7 selected, the builder holds "3,7," and substringBeforeLast trims
            // it to "3,7".
            if (builder.isNotEmpty()) {
                map["classifyIds"] = builder.toString().substringBeforeLast(",")
            }
            // Any chip change reloads the grid from the first page.
            page.loadPage(true)
        }



        classify()
        findViewById<LinearLayout>(R.id.moli_sort_layout).setOnClickListener(SortClickListener(this))
        // The sort value and its label are set before the first load, so the first page and the
        // label agree.
        map["sort"] = 5
        findViewById<TextView>(R.id.moli_sort_text).text = getString(R.string.latest_release)
        page.loadPage(true)
        // Started once here. The set's end listener restarts it each time it finishes.
        animateShareBadge()
    }

    private fun classify() {
        // The response replaces typeList. The request is bound to this activity's lifecycle.
        repositoryManager.obtainRetrofitService(ProductService::class.java).moLiClassify(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ClassifyResultMapper)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<List<AuctionProductType>>(activity, errorHandler) {
                override fun onNext(info: List<AuctionProductType>) {
                    super.onNext(info)
                    // Clearing before addAll keeps a repeated response from duplicating chips.
                    typeList.clear()
                    typeList.addAll(info)
                    typeAdapter.notifyInserted(info.size)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextSwitcherView2>(R.id.textSwitcherView).startPlay()
        request(!first)
        first = false
        WebSocketService.startService(activity)
        // Fills the ticker from stored messages only while it is still hidden.
        initSwitchMessage()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startPlay in onResume, so the ticker runs only while the screen is in the
        // foreground.
        findViewById<TextSwitcherView2>(R.id.textSwitcherView).stopPlay()
    }

    override fun onDestroy() {
        mRollQueue.clear()
        // Listeners are removed before cancel because cancel also notifies onAnimationEnd. For
        // shareAnimSet that callback would call animateShareBadge and start a new set after the
        // screen is gone.
        shareAnimSet?.removeAllListeners()
        shareAnimSet?.cancel()
        tryAnimSet?.removeAllListeners()
        tryAnimSet?.cancel()
        super.onDestroy()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).run {
            statusBarDarkFont(false)
            fitsLayoutOverlapEnable(true)
            statusBarView(com.zalrevel.oqwj.R.id.view)
            transparentNavigationBar()
            init()
        }
    }

    private fun initBottom() {
        // Two vertical columns. GAP_HANDLING_NONE stops the layout from moving items between spans
        // to close gaps.
        val layoutManager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The count check keeps the 8 dp spacing from being added twice if initBottom runs again.
        if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingItemDecoration3(dp2px(8), dp2px(8)))
        }
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Without an item animator, grid updates redraw without change animations. Up to 40
        // off-screen views are kept before being recycled.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(40)
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(BottomScrollListener(layoutManager))

        // Requests the next grid page through the preload listener, with 5 as its argument.
        findViewById<RecyclerView>(R.id.recyclerView).addOnPreloadListener(5, {
            page.loadPage(false)
        })

        mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        mAdapter.setEmptyView(EmptyView(activity))

        mAdapter.setOnItemClickListener { _, _, position ->
            repositoryManager.obtainRetrofitService(CommonService::class.java).actionRecord(mutableMapOf<String, Any>("event" to "ent_molishang_click", "extra" to 2)).subscribeOn(Schedulers.io()).subscribe()
            AdapterDataFactory.doAction(activity, mList[position])
        }

        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Pull-to-refresh reloads grid page one and the list info. It passes true once the
            // carousel has entries.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page.loadPage(true)
                request(mReCommentList.isNotEmpty())
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page.loadPage(false)
            }
        })
    }

    private fun request(refresh: Boolean) {
        // The two requests run independently. Each is bound to the lifecycle, so no result is
        // delivered after destroy.
        repositoryManager.obtainRetrofitService(ProductService::class.java).moLiListInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(LuckListMapper)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(MKLuckyListRequestSubscriber(this, refresh, errorHandler))
        repositoryManager.obtainRetrofitService(ProductService::class.java).moLiRankPrize()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(LuckRankingPrizeMapper)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<LuckRankingPrize>>(errorHandler) {
                override fun onNext(rankingPrize: List<LuckRankingPrize>) {
                    // The prize dialog appears only when at least one prize comes back.
                    if (rankingPrize.size > 0) MoLiRankingPrizeDialog.newInstance(rankingPrize).show(supportFragmentManager, MoLiRankingPrizeDialog::class.simpleName)
                }

                // The empty onError keeps a failed prize request from surfacing any message.
                override fun onError(t: Throwable) {
                }
            })
    }

    private fun share() {
        // Share needs both a carousel entry and the loaded mInfo, since the share text and image
        // come from mInfo.
        if (mReCommentList.isEmpty()) return
        if (mInfo == null) return
        try {
            linearSnapHelper.findSnapView(findViewById<RecyclerView>(R.id.moli_list_recomment_recycler).layoutManager)?.run {
                val position = (layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                val info = mReCommentList[position.rem(mReCommentList.size)]
                // Null when no user is cached. The invite-code slot in the share path is then left
                // blank.
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                val shareInfo = ShareInfo(info.id, "https://app.example/skip.html?molishangList=1", mInfo!!.shareText, "Other", mInfo!!.shareText, arrayListOf(mInfo!!.shareImg), "/pages/details/mocReward/rewardArea?incode=${userInfo?.inviteCode ?: ""}", "${info.presentPrice}", productType = 9)
                ShareDialog.newInstance(shareInfo).show(supportFragmentManager, "Share")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun tryOnceTime(once: Boolean) {
        // Without a cached user, the login flow starts and nothing else happens.
        val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        if (userInfo == null) {
            LoginNavigationCallbackImpl.login()
            return
        }
        if (mReCommentList.isEmpty()) return
        try {
            linearSnapHelper.findSnapView(findViewById<RecyclerView>(R.id.moli_list_recomment_recycler).layoutManager)?.run {
                val common = repositoryManager.obtainRetrofitService(CommonService::class.java)
                // The action event is recorded for both once values, before the snapped position
                // is read.
                common.actionRecord(mutableMapOf<String, Any>("event" to if (once) "molishang_play" else "molishang_start")).subscribeOn(Schedulers.io()).subscribe()

                val position = (layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                // Only the start path (once false) opens a dialog. childType 1 selects the card
                // dialog and any other value selects the other one, each built from the snapped
                // entry's cover and prices.
                if (!once) {
                    val info = mReCommentList[position.rem(mReCommentList.size)]
                    if (info.childType == 1) {
                        // 卡牌
                        CardStartBlindboxDialog.newInstance(MoLiBuyInfo(info.coverPic, info.isDiamond, info.diamondPrice, info.presentPrice, 0)).show(supportFragmentManager, CardStartBlindboxDialog::class.simpleName)
                    } else {
                        MoliStartBlindboxDialog.newInstance(MoLiBuyInfo(info.coverPic, info.isDiamond, info.diamondPrice, info.presentPrice, 0)).show(supportFragmentManager, MoliStartBlindboxDialog::class.simpleName)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscriber(tag = "TAG_BlindBox")
    fun getBuyCongratulation(event: BlindBoxEvent) {
        // Does nothing while a BountyMKActivity instance is alive.
        if (AppManager.getAppManager().activityClassIsLive(BountyMKActivity::class.java)) return
        // An event with payComplete 0 never starts a poll.
        if (event.payComplete == 0) return
        repositoryManager?.run {
            // Trace: payComplete 1 resets the count to 0, and the first poll runs with no delay.
            // Each null result adds 1 and re-enters this method. After eight polls the count
            // reaches 8, the check below returns, and polling ends.
            if (event.payComplete == 1) checkCount = 0
            if (checkCount > 7) return
            // Retries wait 300 ms, so they do not hit the server back to back. The first poll of a
            // fresh event is immediate.
            obtainRetrofitService(OrderService::class.java).orderMoliUnread().delay(if (checkCount > 0) 300L else 0L, TimeUnit.MILLISECONDS)
                .filter {
                    // A null result is filtered out and counted as a miss. Only a non-null result
                    // reaches onNext.
                    if (it.result == null) {
                        checkCount++
                        getBuyCongratulation(BlindBoxEvent(10))
                        return@filter false
                    }
                    return@filter true
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BuyCongratulationMapper)
                .subscribe(object : ErrorHandleSubscriber<MoLiRewardResult>(errorHandler) {
                    override fun onNext(result: MoLiRewardResult) {
                        if (result.list.isEmpty()) return
                        ARouter.getInstance()
                            .build(if (result.list.size >= 5) "/PAGE/product/bounty/dialog2/mk" else "/PAGE/product/bounty/dialog1/mk")
                            .withObject("KEY_OBJECT", result)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    }
                })
        }
    }

    fun buyButtonClick(info: LuckBuyInfo) {
        // Purchase requests reach jump with the count and the diamond flag from LuckBuyInfo.
        jump(info.count, info.diamond)
    }

    @Subscriber(tag = "TAG_BlindBox")
    fun oneMore(times: Int) {
        tryOnceTime(false)
    }

    private fun jump(times: Int, diamond: Boolean) {
        // Uses the same BountyMKActivity guard as getBuyCongratulation, and needs a carousel entry
        // to act on.
        if (AppManager.getAppManager().activityClassIsLive(BountyMKActivity::class.java)) return
        if (mReCommentList.isEmpty()) return
        try {
            linearSnapHelper.findSnapView(findViewById<RecyclerView>(R.id.moli_list_recomment_recycler).layoutManager)?.run {
                val position = (layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                // The diamond path orders the snapped entry directly with the requested count.
                if (diamond) {
                    repositoryManager.obtainRetrofitService(ProductService::class.java).luckMK(mReCommentList[position.rem(mReCommentList.size)].id, times, 1, 0.0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(OrderReturnMapper)
                        .subscribe(BlindBoxSubscriber(activity, errorHandler, this@MKLuckyListActivity, diamond, times))
                } else {
                    // The other path fetches the entry's details first. It passes the same diamond
                    // flag and count to LuckDetailSubscriber.
                    repositoryManager!!.obtainRetrofitService(ProductService::class.java).luckDetail(mReCommentList[position.rem(mReCommentList.size)].id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(LuckDetailMapper)
                        .subscribe(LuckDetailSubscriber(activity, errorHandler, this@MKLuckyListActivity, diamond, times))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscriber(tag = "TAG_Login")
    fun loginEvent(event: LoginEvent) {
        // After a successful login the list info and prizes are fetched again.
        if (event.isSuccess) request(mReCommentList.isNotEmpty())
    }

    internal fun anim() {
        // Keyframes 1, 1.07, 1, 1.04, 1 give a damped horizontal bounce. The vertical one below
        // uses larger peaks.
        val animator1 = ValueAnimator.ofFloat(1f, 1.07f, 1f, 1.04f, 1f).apply {
            duration = 400L
            addUpdateListener {
                val scaleX = it.animatedValue as Float
                findViewById<FontTextView1>(R.id.moli_list_try).scaleX = scaleX
            }
        }
        val animator2 = ValueAnimator.ofFloat(1f, 1.29f, 1f, 1.18f, 1f).apply {
            duration = 400
            addUpdateListener {
                val scaleY = it.animatedValue as Float
                findViewById<FontTextView1>(R.id.moli_list_try).scaleY = scaleY
            }
        }
        // Meanwhile the shader grows, stretching more vertically, and fades in and back out.
        val animator3 = ValueAnimator.ofFloat(1f, 1.15f).apply {
            duration = 400
            startDelay = 200
            addUpdateListener {
                val scaleX = it.animatedValue as Float
                findViewById<ImageView>(R.id.moli_list_try_shader).scaleX = scaleX
            }
        }
        val animator4 = ValueAnimator.ofFloat(1f, 1.59f).apply {
            duration = 400
            startDelay = 200
            addUpdateListener {
                val scaleY = it.animatedValue as Float
                findViewById<ImageView>(R.id.moli_list_try_shader).scaleY = scaleY
            }
        }
        val animator5 = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 400
            startDelay = 200
            addUpdateListener {
                val alpha = it.animatedValue as Float
                findViewById<ImageView>(R.id.moli_list_try_shader).alpha = alpha
            }
        }

        val animatorSet = AnimatorSet().apply {
            // AnimatorSet.setDuration overrides each child's 400 ms, so all five run for 600 ms.
            // Child start delays still apply, so after start() the button moves from 2000 to 2600
            // ms and the shader from 2200 to 2800 ms.
            duration = 600
            startDelay = 2000
            playTogether(animator1, animator2, animator3, animator4, animator5)
        }
        // Stored so onDestroy can detach the restart listener and cancel the set.
        tryAnimSet = animatorSet
        animatorSet.addListener(AnimatorRestartListener(animatorSet))
        animatorSet.start()
    }

    internal fun showNextRankingRoll() {
        // Returns on an empty queue. Otherwise poll removes the head entry, and each call shows
        // exactly one roll.
        if (mRollQueue.isEmpty()) return
        val poll = mRollQueue.poll()
        findViewById<FontTextView>(R.id.moli_list_ranking_anim_text).text = poll.text
        // The avatar is sized to 28 dp, center-cropped and then rounded at 8 dp.
        // RankingRollAvatarListener receives the load outcome.
        GlideArms.with(activity).load(poll.userAvatar).apply(RequestOptions().override(dp2px(28)).transform(CenterCrop(), RoundedCorners(dp2px(8))))
            .addListener(RankingRollAvatarListener(this))
            .into(findViewById(R.id.moli_list_ranking_anim_avatar))
    }

    private fun animateShareBadge() {
        // Skips the animation entirely when the layout has no badge view.
        if (findViewById<FontTextView1>(R.id.moli_list_share_anim) != null) {
            val delay = 5000L
            val duration = 300L
            // Timeline: from 5000 ms the badge rises 28 dp in 300 ms and scales 0 to 1.2 to 1 over
            // 600 ms. From 8600 ms it scales back to 0 over 600 ms. From 8900 ms it drops back in
            // 300 ms, so the set ends at 9200 ms.
            val objectAnimator1 = ObjectAnimator.ofFloat(findViewById(R.id.moli_list_share_anim), "translationY", 0f, -dp2px(28).toFloat()).apply {
                this.duration = duration
                startDelay = delay
                interpolator = AccelerateInterpolator()
            }
            val objectAnimator2 = ObjectAnimator.ofFloat(findViewById(R.id.moli_list_share_anim), "scaleX", 0f, 1.2f, 1f).apply {
                this.duration = duration * 2
                startDelay = delay
                interpolator = DecelerateInterpolator()
            }
            val objectAnimator3 = ObjectAnimator.ofFloat(findViewById(R.id.moli_list_share_anim), "scaleY", 0f, 1.2f, 1f).apply {
                this.duration = duration * 2
                startDelay = delay
                interpolator = DecelerateInterpolator()
            }
            val objectAnimator4 = ObjectAnimator.ofFloat(findViewById(R.id.moli_list_share_anim), "translationY", -dp2px(28).toFloat(), 0f).apply {
                this.duration = duration
                startDelay = 8900L
                interpolator = AccelerateInterpolator()
            }
            val objectAnimator5 = ObjectAnimator.ofFloat(findViewById(R.id.moli_list_share_anim), "scaleX", 1f, 1.2f, 0f).apply {
                this.duration = duration * 2
                startDelay = 8600L
                interpolator = DecelerateInterpolator()
            }
            val objectAnimator6 = ObjectAnimator.ofFloat(findViewById(R.id.moli_list_share_anim), "scaleY", 1f, 1.2f, 0f).apply {
                this.duration = duration * 2
                startDelay = 8600L
                interpolator = DecelerateInterpolator()
            }
            val set = AnimatorSet().apply { playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4, objectAnimator5, objectAnimator6) }
            shareAnimSet = set
            // Each natural end starts a fresh set, so the badge cycle repeats about every 9.2
            // seconds until onDestroy removes this listener.
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) = Unit
                override fun onAnimationEnd(animator: Animator) {
                    animateShareBadge()
                }

                override fun onAnimationCancel(animator: Animator) = Unit
                override fun onAnimationStart(animator: Animator) = Unit
            })
            set.start()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscriber(tag = "TAG_MoLi_Chat_Receive")
    fun receiveMessage(loginEvent: SocketLoginSuccess) {
        // Waits 1200 ms after the socket login event before trying to fill the ticker from stored
        // messages.
        Observable.timer(1200L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { initSwitchMessage() }
    }

    @Subscriber(tag = "TAG_MoLi_Chat_Receive")
    fun receiveMessage(singleMessage: SocketInfo) {
        // Only room "1" messages are appended, matching the room 1 filter used when
        // initSwitchMessage loads stored messages.
        if (singleMessage.chatRoomId == "1") findViewById<TextSwitcherView2>(R.id.textSwitcherView).addData(singleMessage)
    }

    private fun initSwitchMessage() {
        if (findViewById<LinearLayout>(R.id.textSwitcherViewLayout) == null) return
        // Stored messages are loaded only while the ticker is hidden. Once it is visible, new
        // messages arrive only through receiveMessage.
        if (findViewById<LinearLayout>(R.id.textSwitcherViewLayout)?.visibility == View.GONE) {
            val list = socketInfoDao.queryBuilder().where(SocketInfoDao.Properties.ChatRoomId.eq(1))
                .build().list()
            // With nothing stored, the ticker stays hidden.
            if (list == null || list.isEmpty()) return
            findViewById<TextSwitcherView2>(R.id.textSwitcherView).setData(list)
            findViewById<LinearLayout>(R.id.textSwitcherViewLayout)?.visibility = View.VISIBLE
        }
    }

    /**
     * Grid query filters: classifyIds from the chips, sort from initData, and whatever key a popup
     * choice names. Handlers write them just before page.loadPage(true).
     */
    internal val map: MutableMap<String, Any> by lazy { createMap() }

    private fun createMap() = HashMap<String, Any>()

    /**
     * Both are built on first use by factories that receive this activity.
     */
    internal val mPopupSort: PopupFromTopGrid1 by lazy { MKLuckyListSortPopupFactory(this)() }
    internal val page: IPage by lazy { MKLuckyListPageFactory(this)() }

    override fun selectItem(data: PopupBean) {
        // Replaces only the key the choice names, leaving the other filters as they are. The grid
        // then reloads from the first page and the sort label shows the choice's name.
        map.remove(data.requestName)
        map[data.requestName] = data.requestValue
        page.loadPage(true)
        findViewById<TextView>(R.id.moli_sort_text).text = data.name
    }
}
