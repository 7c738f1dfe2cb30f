/*
 * Shows one lucky-box product page for the LuckDetail passed in through the router, with an
 * injected presenter that loads and refreshes that detail and calls back into updateDetail,
 * wantResult and hideLoading. The header and footer views live inside the SKU grid adapter, so
 * header widgets are reached through headerView rather than the activity layout. A separate loop
 * cycles recent roll entries through three floating banner slots, fed by one request made in
 * initData. Purchase paths run through buyButtonClick or jump, and the success paths end in
 * getBuyCongratulation, which polls for an unread reward result and opens the result page.
 */
package com.dralania.mokeng.module.product

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.hjq.shape.layout.ShapeLinearLayout
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckBuyInfo
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.MoLiRoll
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.module.lucky.MoLiBuyDialog
import com.dralania.mokeng.module.product.adapter.BountySkuAdapter
import com.dralania.mokeng.module.product.di.BountyMKContract
import com.dralania.mokeng.module.product.di.BountyMKPresenter
import com.dralania.mokeng.module.product.di.DaggerBountyMKComponent
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation
import com.dralania.mokeng.widget.videocoverselector.utils.BackgroundTasks
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.bounty_activity_mk.*
import kotlinx.android.synthetic.main.bounty_activity_mk_header.view.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@Route(path = "/PAGE/product/bounty/mokeng")
class BountyMKActivity : MySupportActivity<BountyMKPresenter>(), BountyMKContract.View {

    /**
     * Filled by ARouter from the route extra "KEY_OBJECT"; initData closes the page when it is
     * still null, and updateDetail replaces it with each fresh copy from the presenter.
     */
    @Autowired(name = "KEY_OBJECT")
    @JvmField
    var mDetail: LuckDetail? = null
    var show = false

    /**
     * Inflated once and handed to skuAdapter as its header, so updateDetail, updateRate and
     * wantResult all bind their widgets through this instance.
     */
    private val headerView by lazy { ArmsUtils.inflate(activity, R.layout.bounty_activity_mk_header) }
    private val footerView by lazy { ArmsUtils.inflate(activity, R.layout.bounty_activity_mk_footer) }

    /**
     * lateinit, so it must be injected in setupActivityComponent before initData adds the header
     * and footer and binds it to the grid.
     */
    @Inject
    lateinit var skuAdapter: BountySkuAdapter

    /**
     * Builds the Dagger component with this activity as the view and injects the presenter and
     * skuAdapter into this instance.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerBountyMKComponent //如找不到该类,请编译一下项目
            .builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    /**
     * Runs the page setup in order: bail out without a detail, wire pull-to-refresh to the
     * presenter, attach header, footer and click handling to the grid, ask the presenter to load
     * the detail, then fetch the roll list that drives the banner animation.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (mDetail == null) {
            finish()
            return
        }

        swipeRefresh.setOnRefreshListener(mPresenter)

        // Three columns; header and footer rows are added through the adapter after the manager is
        // set.
        bounty_sku_recycler.layoutManager = GridLayoutManager(activity, 3)
        skuAdapter.addHeaderView(headerView)
        skuAdapter.addFooterView(footerView)
        skuAdapter.bindToRecyclerView(bounty_sku_recycler)
        skuAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Only LuckType rows carry a relationId to jump to; a tap on a position that
                // returns anything else only shows the date_error toast.
                if (skuAdapter.getItem(position) != null && skuAdapter.getItem(position) is LuckType) {
                    val skuInfo = skuAdapter.getItem(position) as LuckType
                    val kind = skuInfo.relationId
                    if (kind != null) PageUtils.productJumpCheck(activity, kind)
                } else {
                    this@BountyMKActivity.showToast(R.string.date_error)
                }
            }
        }

        // First load; later reloads come from onResume with the extra true flag and from the swipe
        // refresh listener.
        mDetail?.id?.let { mPresenter?.init(it) }

        val id = mDetail?.id
        if (id != null) {
            // Both branches read the same roll list, with the id when the detail has one and
            // without it otherwise, and then handle the result the same way.
            repositoryManager.obtainRetrofitService(ProductService::class.java)
                .moLiRoll(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ErrorHandleSubscriber<List<MoLiRoll>>(errorHandler) {
                    // The isDestroyed check stops a late response from writing into a closed page;
                    // anim() is started only once there is data, because it indexes the queue by
                    // its size.
                    override fun onNext(rollList: List<MoLiRoll>) {
                        if (isDestroyed) return
                        mRollQueue.clear()
                        mRollQueue.addAll(rollList)
                        if (mRollQueue.isNotEmpty()) anim()
                    }
                })
        } else {
            // Same handling as the id branch above, for a detail whose id is null.
            repositoryManager.obtainRetrofitService(ProductService::class.java)
                .moLiRoll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ErrorHandleSubscriber<List<MoLiRoll>>(errorHandler) {
                    override fun onNext(rollList: List<MoLiRoll>) {
                        if (isDestroyed) return
                        mRollQueue.clear()
                        mRollQueue.addAll(rollList)
                        if (mRollQueue.isNotEmpty()) anim()
                    }
                })
        }
    }

    /**
     * Marks the first onResume, which follows initData, so the detail is not requested twice when
     * the page opens.
     */
    var first = true

    /**
     * On every resume after the first, the detail is reloaded with the extra true flag and the
     * WebSocket service is started again, so returning from a purchase or another page shows fresh
     * data.
     */
    override fun onResume() {
        super.onResume()
        if (first) {
            first = false
            return
        }
        mDetail?.id?.let { mPresenter?.init(it, true) }
        WebSocketService.startService(activity)
    }

    /**
     * Emptying the queue ends the banner loop: the next delayed anim() call sees an empty list and
     * returns without starting a new animation.
     */
    override fun onDestroy() {
        mRollQueue.clear()
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.bounty_activity_mk

    /**
     * The three banner slots are matched by index across layoutList, avatarList and textList, so
     * slot 1 always uses the second layout, avatar and text together.
     */
    private val layoutList by lazy {
        arrayListOf<ShapeLinearLayout>(findViewById(R.id.moli_list_ranking_anim1), findViewById(R.id.moli_list_ranking_anim2), findViewById(R.id.moli_list_ranking_anim3))
    }
    private val avatarList by lazy {
        arrayListOf<ImageView>(findViewById(R.id.moli_list_ranking_anim_avatar1), findViewById(R.id.moli_list_ranking_anim_avatar2), findViewById(R.id.moli_list_ranking_anim_avatar3))
    }
    private val textList by lazy {
        arrayListOf<FontTextView>(findViewById(R.id.moli_list_ranking_anim_text1), findViewById(R.id.moli_list_ranking_anim_text2), findViewById(R.id.moli_list_ranking_anim_text3))
    }

    /**
     * Holds the roll entries shown in the banner; replaced as a whole when the roll request
     * returns and cleared on destroy.
     */
    private val mRollQueue by lazy { mutableListOf<MoLiRoll>() }

    /**
     * Dispatches taps by view id. The chat, buy, like, share and record branches read the cached
     * UserInfo first and open the login flow instead when no user is cached; the other router
     * calls pass LoginNavigationCallbackImpl to the navigation.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.bounty_play_rules -> ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://app.example/agreements/mlsRule.html").navigation()
            R.id.bounty_king_rule -> ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://app.example/agreements/mlsKingRule.html").navigation()
            R.id.header_left -> finish()
            R.id.bounty_chat -> {
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                } else {
                    WeiXinHelper.customerService(activity)
                }
            }
            R.id.bounty_bp -> ARouter.getInstance().build("/PAGE/product/bounty/backpack").navigation(activity, LoginNavigationCallbackImpl())
            // Opens MoLiBuyDialog for the current detail; the choice made there comes back through
            // buyButtonClick.
            R.id.btn_buy -> {
                val detail = mDetail ?: return
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                MoLiBuyDialog.newInstance(detail).show(supportFragmentManager, MoLiBuyDialog::class.simpleName)
            }
            R.id.moli_header_tools1 -> ARouter.getInstance().build("/PAGE/mine/diamond").navigation(activity, LoginNavigationCallbackImpl())
            R.id.bounty_like -> {
                val id = mDetail?.id ?: return
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                mPresenter?.addWant(id)
            }
            R.id.bounty_share -> {
                val detail = mDetail ?: return
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                mPresenter?.share(detail)
            }
            R.id.bounty_record -> {
                val id = mDetail?.id ?: return
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                BountyMKRecordDialog.newInstance(id).show(supportFragmentManager, BountyMKRecordDialog::class.simpleName)
            }
            // For install channels whose name starts with "promotion", a confirm dialog appears
            // before the recharge page opens; other channels, and a null channel, go straight to
            // the recharge page.
            R.id.bounty_recharge -> {
                val nowChannel = CommonUtils.getChannel(this)
                if (nowChannel != null && nowChannel.startsWith("promotion")) {
                    MessageDialog.Builder(activity)
                        .setMessage("模坑赏寄售金额将退回到钻石中")
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
                            }
                        }).show()
                } else {
                    ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
                }
            }
        }
    }

    /**
     * Shows one roll entry in the given slot and chains the next slot. Entries are taken three per
     * round: with 7 entries, round 0 shows indexes 0, 1, 2, round 1 shows 3, 4, 5, and round 2
     * shows 6, 0, 1, since 8 % 7 is 1.
     */
    private fun anim(position: Int = 0) {
        // Also the stop condition of the loop, since onDestroy empties the queue.
        if (mRollQueue.isEmpty()) return
        layoutList[position].visibility = View.VISIBLE
        val rollEntity = mRollQueue[(currentRollPosition * 3 + position) % mRollQueue.size]
        // The round counter moves on only after the third slot, so all three slots of one round
        // use the same currentRollPosition.
        if (position == 2) currentRollPosition++
        textList[position].text = rollEntity.remark

        GlideArms.with(activity).load(rollEntity.userAvatar).apply(RequestOptions().override(dp2px(28)).transform(CropCircleTransformation(activity))).into(avatarList[position])
        // Each run lasts 3000 ms: the slot scales up from zero while rising 50dp with
        // acceleration, then rises to 82dp while decelerating and fades out. A new slot starts
        // every 1000 ms, so slot 0 restarts at 3000 ms, just as its previous run ends, and three
        // slots are enough.
        val translate1 = ObjectAnimator.ofFloat(layoutList[position], "translationY", 0f, -dp2px(50).toFloat()).apply { duration = 1500;interpolator = AccelerateInterpolator() }
        val translate2 = ObjectAnimator.ofFloat(layoutList[position], "translationY", -dp2px(50).toFloat(), -dp2px(82).toFloat()).apply { duration = 1500;startDelay = 1500;interpolator = DecelerateInterpolator() }
        val alpha = ObjectAnimator.ofFloat(layoutList[position], "alpha", 1f, 0f).apply { duration = 1500;startDelay = 1500 }
        val scaleX = ObjectAnimator.ofFloat(layoutList[position], "scaleX", 0f, 1f).apply { duration = 1500;startDelay = 0 }
        val scaleY = ObjectAnimator.ofFloat(layoutList[position], "scaleY", 0f, 1f).apply { duration = 1500;startDelay = 0 }
        AnimatorSet().also {
            it.playTogether(translate1, translate2, alpha, scaleX, scaleY)
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                // Alpha is set back to 1 because the previous run of this slot ended fully faded;
                // the next slot, cycling 0 to 1 to 2 and back to 0, is scheduled 1000 ms after
                // this one starts.
                override fun onAnimationStart(animation: Animator) {
                    layoutList[position].alpha = 1f
                    BackgroundTasks.getInstance().postDelayed({
                        anim(when (position) {
                            0 -> 1
                            1 -> 2
                            else -> 0
                        })
                    }, 1000)
                }
            })
            it.start()
        }
    }

    /**
     * Picks the purchase route for count draws. A free box places a free order and goes straight
     * to the reward check. A box with a ticket template whose ticket count is below count shows
     * that count and offers the template product. Anything else opens the order page with the
     * count, the detail and type 1.
     */
    private fun jump(count: Int, detail: LuckDetail) {
        if (detail.isFree() != 0) {
            // When detail.id is null the elvis return leaves jump without sending any request.
            repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderMoliFree(detail.id ?: return)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                    override fun onNext(t: Any) {
                        super.onNext(t)
                        getBuyCongratulation(BlindBoxEvent(1))
                    }
                })
        } else if (!detail.ticketTemplateId.isNullOrBlank() && detail.isTicket() < count) {
            MessageDialog.Builder(activity)
                .setMessage(getString(R.string.lottery_times, detail.isTicket()))
                .setConfirm(R.string.see_see)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        PageUtils.productJumpCheck(activity, detail.ticketTemplateId)
                    }
                }).show()
        } else {
            ARouter.getInstance().build("/PAGE/product/bounty/order")
                .withInt("KEY_ATTACH", count)
                .withSerializable("KEY_OBJECT", detail)
                .withInt("KEY_TYPE", 1)
                .navigation(activity, LoginNavigationCallbackImpl())
        }
    }

    /**
     * Binds a LuckDetail into the header; inside with(headerView) the synthetic widget names
     * resolve against the header. When fragment is true, only the status bar spacer, the cover and
     * the king section are refreshed, and the rest is skipped.
     */
    override fun updateDetail(detail: LuckDetail, fragment: Boolean): Unit = with(headerView) {
        // The header's spacer view is sized to the status bar height so the content below it
        // starts under the status bar.
        val layoutParams = view.layoutParams
        layoutParams.height = ImmersionBar.getStatusBarHeight(activity)
        view.layoutParams = layoutParams
        // The stored detail is replaced here so later clicks and jump use the freshest copy.
        mDetail = detail
        swipeRefresh?.finishRefresh()
        GlideArms.with(activity).load(detail.coverPic).override(dp2px(260)).into(picture)
        // The king section appears only when isKing() is 1. Each of the two king slots shows its
        // user's avatar, nick name and diamond value, or the default avatar, a fixed placeholder
        // name and "0" when that user is null.
        if (detail.isKing() == 1) {
            bounty_king_layout.visibility = View.VISIBLE
            if (detail.kingUser != null) {
                detail.kingUser?.let {
                    GlideArms.with(activity).load(it.avatar).apply(RequestOptions().override(dp2px(58)).transform(CropCircleTransformation(activity))).into(bounty_king_avatar)
                    bounty_king_name.text = it.nickName
                    bounty_king_diamond.text = it.diamond.removeZero()
                }
            } else {
                GlideArms.with(activity).load(R.mipmap.ic_default_avatar).apply(RequestOptions().override(dp2px(58)).transform(CropCircleTransformation(activity))).into(bounty_king_avatar)
                bounty_king_name.text = "虚位以待"
                bounty_king_diamond.text = "0"
            }
            if (detail.bigKingUser != null) {
                detail.bigKingUser?.let {
                    GlideArms.with(activity).load(it.avatar).apply(RequestOptions().override(dp2px(80)).transform(CropCircleTransformation(activity))).into(bounty_king_avatar_big)
                    bounty_king_name_big.text = it.nickName
                    bounty_king_diamond_big.text = it.diamond.removeZero()
                }
            } else {
                GlideArms.with(activity).load(R.mipmap.ic_default_avatar).apply(RequestOptions().override(dp2px(80)).transform(CropCircleTransformation(activity))).into(bounty_king_avatar_big)
                bounty_king_name_big.text = "虚位以待"
                bounty_king_diamond_big.text = "0"
            }
        } else {
            bounty_king_layout.visibility = View.GONE
        }

        // Returning here skips the name, like icon, balance, rates, buy button and cached balance.
        if (fragment) return@with

        bounty_name.text = detail.name
        bounty_record.visibility = if (detail.isShowRecord() == 1) View.VISIBLE else View.GONE
        // An isColl() of 1 shows the filled like icon; any other value shows the empty one.
        GlideArms.with(activity).load(if (detail.isColl() == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor).into(bounty_like)
        bounty_user_money.text = detail.userMoney.toString().removeZero()
        updateRate(detail)
        btn_buy.text = "¥${detail.presentPrice.toString().removeZero()} 立即开箱"

        (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?)?.apply {
            money = detail.userMoney
            cache.put(IntelligentCache.getKeyOfKeep("UserInfo"), this)
        }
    }

    /**
     * Each rate row is shown only when its text is non-empty.
     */
    private fun updateRate(detail: LuckDetail): Unit = with(headerView) {
        bounty_rate_sp_layout.visibility = if (detail.spRate.isNullOrEmpty()) View.GONE else View.VISIBLE
        bounty_rate_sp.text = detail.spRate
        bounty_rate_s_layout.visibility = if (detail.sRate.isNullOrEmpty()) View.GONE else View.VISIBLE
        bounty_rate_s.text = detail.sRate
        bounty_rate_a_layout.visibility = if (detail.aRate.isNullOrEmpty()) View.GONE else View.VISIBLE
        bounty_rate_a.text = detail.aRate
        bounty_rate_b_layout.visibility = if (detail.bRate.isNullOrEmpty()) View.GONE else View.VISIBLE
        bounty_rate_b.text = detail.bRate
        bounty_rate_c_layout.visibility = if (detail.cRate.isNullOrEmpty()) View.GONE else View.VISIBLE
        bounty_rate_c.text = detail.cRate
        // The nested checks make the outer rate block visible when any of the five rates is
        // non-empty. For example, with only cRate set, every check before it falls through to the
        // cRate test, which gives VISIBLE; with all five empty the block is GONE.
        bounty_rate_layout.visibility = when {
            detail.spRate.isNullOrEmpty() -> {
                when {
                    detail.sRate.isNullOrEmpty() -> {
                        when {
                            detail.aRate.isNullOrEmpty() -> {
                                when {
                                    detail.bRate.isNullOrEmpty() -> {
                                        if (detail.cRate.isNullOrEmpty()) View.GONE else View.VISIBLE
                                    }
                                    else -> View.VISIBLE
                                }
                            }
                            else -> View.VISIBLE
                        }
                    }
                    else -> View.VISIBLE
                }
            }
            else -> View.VISIBLE
        }
    }

    /**
     * Gives the presenter the activity's fragment manager for the dialogs it shows.
     */
    override fun getSupportFragmentManage(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * Forwards to the hideLoading extension on the refresh layout; the safe call skips it when the
     * layout is not bound.
     */
    override fun hideLoading(complete: Boolean) {
        swipeRefresh?.hideLoading(complete)
    }

    /**
     * A result of 1 means liked, shown with the filled icon; the value is also stored in mDetail
     * so the page state matches the icon.
     */
    override fun wantResult(result: Int) {
        GlideArms.with(activity).load(if (result == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor).into(headerView.bounty_like)
        mDetail?.setColl(result)
    }

    /**
     * Runs the contract's default killMyself first and then closes the activity.
     */
    override fun killMyself() {
        super<BountyMKContract.View>.killMyself()
        finish()
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    /**
     * Closes this page when the event carries this product's id.
     */
    @Subscriber(tag = "TAG_Product_Delete")
    fun refreshEvent(id: String) {
        if (id == mDetail?.id) finish()
    }

    /**
     * Counts completed banner rounds; anim() multiplies it by 3 to find the first entry of the
     * next round.
     */
    private var currentRollPosition: Int = 0
    /**
     * Receives the choice from MoLiBuyDialog. A diamond purchase is placed directly with the
     * chosen count; every other purchase goes through jump.
     */
    fun buyButtonClick(info: LuckBuyInfo) {
        if (info.diamond) {
            mDetail?.id?.let {
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .luckMK(it, info.count, 1, 0.0)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { result -> result.result }
                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                        override fun onNext(t: Any) {
                            super.onNext(t)
                            getBuyCongratulation(BlindBoxEvent(1))
                        }

                        // Service error "407" shows the insufficient-diamond dialog with a link to
                        // diamond recharge, then calls onComplete instead of onError, so the
                        // superclass error path is skipped for that code only.
                        override fun onError(t: Throwable) {
                            if (t is ServiceException && t.code == "407") {
                                MessageDialog.Builder(activity)
                                    .setMessage(R.string.insufficient_diamond)
                                    .setListener(object : MessageDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?) {
                                            ARouter.getInstance().build("/PAGE/mine/diamond/recharge").navigation(activity, LoginNavigationCallbackImpl())
                                        }
                                    }).show()
                                super.onComplete()
                            } else super.onError(t)
                        }
                    })
            }
        } else {
            mDetail?.let { jump(info.count, it) }
        }
    }

    /**
     * Number of empty polls for an unread reward result since the last purchase; capped in
     * getBuyCongratulation.
     */
    private var checkCount = 0

    /**
     * Reached from the purchase success paths with payComplete 1 and from the TAG_BlindBox event.
     * It polls for the unread reward result and opens the result page once one arrives.
     */
    @Subscriber(tag = "TAG_BlindBox")
    fun getBuyCongratulation(event: BlindBoxEvent) {
        // Takes the last BountyMKActivity in the app's activity list, so when several of these
        // pages are open, only that one sends the poll.
        val activityList = AppManager.getAppManager().getActivityList()
        var lastActivity: Activity? = null
        for (value in activityList.reversed()) {
            if (value is BountyMKActivity) {
                lastActivity = value
                break
            }
        }
        // only the topmost BountyMKActivity handles the event
        if (lastActivity != null && lastActivity != this) return

        // payComplete 0 does nothing; 1 starts a fresh poll by resetting the counter; 10 is used
        // for the retries below and keeps the count.
        if (event.payComplete == 0) return
        if (repositoryManager != null) {
            if (event.payComplete == 1) checkCount = 0
            // Caps the retries. Starting from 0, a null result raises the count and polls again
            // after 300 ms; polls run with counts 0 through 7, and the call made with 8 returns
            // here, so at most eight requests are sent.
            if (checkCount > 7) return
            repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderMoliUnread().delay(if (checkCount > 0) 300 else 0, TimeUnit.MILLISECONDS)
                .filter {
                    // A null result counts as not ready: it starts the next poll and is filtered
                    // out, so onNext receives only a real result.
                    if (it.result == null) {
                        checkCount++
                        getBuyCongratulation(BlindBoxEvent(10))
                        false
                    } else true
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ErrorHandleSubscriber<MoLiRewardResult>(errorHandler) {
                    override fun onNext(rewardResult: MoLiRewardResult) {
                        // An empty reward list opens no result page.
                        if (rewardResult.list.isEmpty()) return
                        ARouter.getInstance().build("/PAGE/product/bounty/result").withObject("KEY_OBJECT", rewardResult).navigation(activity, LoginNavigationCallbackImpl())
                    }
                })
        }
    }
}
