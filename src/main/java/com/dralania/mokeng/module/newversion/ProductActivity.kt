/*
 * Shows a product's detail screen: a media banner, price and like button, a parameter table, a
 * picture introduction, replies, transfer and second-hand listings, recommendations, and a tab
 * strip that follows the scroll position. The route supplies protoId, and onResume passes it to
 * the presenter's protoTypeInfo on every resume. updateDetail, part of ProductContract.View,
 * stores the result in mDetail and refills the injected lists before notifying their adapters.
 * Most click handlers read mDetail and do nothing until it is set. Scrolling and tab clicks both
 * set currentPosition, and showIndicator turns it into the highlighted tab; showReply, taken from
 * the detail, decides whether there are five tabs or four.
 */
package com.dralania.mokeng.module.newversion

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.bean.ProtoInfoBean
import com.dralania.mokeng.app.data.entity.newversion.KeyValu
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.data.entity.newversion.Trans
import com.dralania.mokeng.app.event.newversion.SearchRecordEventPro
import com.dralania.mokeng.app.utils.LocalImageLoaderSquare
import com.dralania.mokeng.app.utils.LocalVideoLoader
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.SearchPoint
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.auction.adapter.AuctionDetailKVAdapter
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter
import com.dralania.mokeng.module.reply.adapter.ReplyAdapter
import com.dralania.mokeng.module.newversion.adapter.ProductSecondHandAdapter
import com.dralania.mokeng.module.newversion.adapter.ProductTransAdapter
import com.dralania.mokeng.module.newversion.di.DaggerProductComponent
import com.dralania.mokeng.module.newversion.di.ProductContract
import com.dralania.mokeng.module.newversion.di.ProductPresenter
import com.dralania.mokeng.widget.EmptyView1
import com.dralania.mokeng.widget.MyScrollView
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.utils.ViewItemBean

import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.product_activity.*

import org.simple.eventbus.Subscriber

import timber.log.Timber

@Route(path = "/PAGE/prssoduct")
class ProductActivity : MySupportActivity<ProductPresenter>(), ProductContract.View {

    @Inject
    lateinit var gson: Gson

    /**
     * Backs replyAdapter directly, so updateDetail clears and refills this same list and then
     * calls notifyDataSetChanged instead of building a new adapter.
     */
    @Inject
    lateinit var replyList: MutableList<Reply>

    /**
     * Lazy, so the adapter is only built on first use in initData, after injection has set
     * replyList; touching it before inject would throw on the uninitialized lateinit.
     */
    private val replyAdapter by lazy { ReplyAdapter(replyList) }

    /**
     * Refilled by updateDetail from detail.trans, after which transAdapter is notified.
     */
    @Inject
    lateinit var transList: MutableList<Trans>

    /**
     * Refilled by updateDetail from detail.secondhand, after which secondHandAdapter is notified.
     */
    @Inject
    lateinit var secondHandList: MutableList<SecondHand>

    /**
     * Filled by updateDetail from the JSON array in protoInfo.paramJson, then paramAdapter is
     * notified.
     */
    @Inject
    lateinit var paramList:MutableList<KeyValu>

    @Inject
    lateinit var transAdapter: ProductTransAdapter

    @Inject
    lateinit var secondHandAdapter: ProductSecondHandAdapter

    @Inject
    lateinit var recommendAdapter: ProductRecommendAdapter

    @Inject
    lateinit var paramAdapter: AuctionDetailKVAdapter

    /**
     * Required: initData finishes the activity when this is missing or empty, and onDestroy checks
     * isInitialized before using it.
     */
    @Autowired(name = "KEY_ID")
    lateinit var protoId: String

    /**
     * Optional; sent with protoTypeInfo and forwarded as KEY_OTHER, where null becomes an empty
     * string.
     */
    @JvmField
    @Autowired(name = "KEY_OTHER")
    var subjectId: String? = null

    /**
     * Not filled by routing here; its value is forwarded as KEY_TYPE to the operate page.
     */
    @JvmField
    var type = 0

    /**
     * Stays -1 when the route carries no KEY_TYPE, and updateDetail then reports part 15 in the
     * browse event.
     */
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var fromType = -1

    /**
     * Null until the first updateDetail; the banner click and most onClick branches return early
     * while it is null.
     */
    private var mDetail: ProtoInfoBean? = null

    /**
     * Index of the highlighted tab: 0 to 4 while replies are shown, 0 to 3 when the reply tab is
     * hidden.
     */
    private var currentPosition = 0
    /**
     * Starts true, so scrolling before any detail arrives uses the five-tab mapping; updateDetail
     * resets it from replySwitch.
     */
    private var showReply = true

    @Suppress("DEPRECATED_IDENTITY_EQUALS")
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        // Builds the component from this view and the app component, then injects the lists,
        // adapters and Gson into this activity.
        DaggerProductComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        // Layout whose views are reached through the synthetic imports below.
        return R.layout.product_activity
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initData(savedInstanceState: Bundle?) {
        // Without a product id there is nothing to load, so the screen closes before any view is
        // set up.
        if (!this::protoId.isInitialized || protoId.isEmpty()) {
            finish()
            return
        }

        // Autoplay advances the banner every 4000 ms, but updateDetail only enables autoplay when
        // there is no video.
        product_banner.setDelayTime(4000)
        product_banner.setIndicatorGravity(BannerConfig.RIGHT)
        // Overridden by updateDetail, which sets NOT_INDICATOR and leaves page numbering to
        // product_indicator.
        product_banner.setBannerStyle(BannerConfig.NUM_INDICATOR)
        // 换页监听
        product_banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // 设置点击监听
        product_banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // Banner clicks that arrive before the detail has loaded are ignored.
                if (mDetail == null) {
                    return
                }
                val bean = mDetail!!
                // updateDetail puts the video first in the banner list, so with a video present
                // the picture index is one less than the banner position: banner position 2 opens
                // picture 1. With no video the positions match.
                val realPosition = when {
                    TextUtils.isEmpty(bean.protoInfo.videoUrl) -> {
                        position
                    }
                    else -> {
                        position - 1
                    }

                }
                activity?.let {
                    PhotoBrowserActivity.start(
                            it,
                            arrayListOf<LocalMedia>().apply {
                                // Builds the same picture list as the banner, in the same order,
                                // from the comma-separated bannerPic; with no pictures the list
                                // stays empty.
                                if (!TextUtils.isEmpty(mDetail?.protoInfo?.bannerPic)) {
                                    if (mDetail!!.protoInfo.bannerPic.contains(",")) {
                                        mDetail!!.protoInfo.bannerPic.split(",").forEach { s ->
                                            this.add(LocalMedia().apply {
                                                path = s
                                                // Case-insensitive check, so "x.GIF" is also marked
                                                // as a GIF for the photo browser.
                                                if (s.endsWith("gif", true)) {
                                                    mimeType = "image/gif"
                                                }
                                            })
                                        }
                                    } else {
                                        this.add(LocalMedia().apply {
                                            path = mDetail!!.protoInfo.bannerPic
                                            if (path.endsWith("gif", true)) {
                                                mimeType = "image/gif"
                                            }
                                        })
                                    }
                                }
                            },
                            realPosition
                    )
                }
            }
        })

        // The presenter handles load-more on the refresh layout.
        swipeRefresh.setOnLoadMoreListener(mPresenter)

        product_reply_recycler.layoutManager = LinearLayoutManager(activity)
        replyAdapter.bindToRecyclerView(product_reply_recycler)
        // Child-view clicks inside replies are handled by the presenter, not by onClick.
        replyAdapter.onItemChildClickListener = mPresenter

        product_trans_recycler.layoutManager = LinearLayoutManager(activity)

        transAdapter.bindToRecyclerView(product_trans_recycler)
        transAdapter.onItemChildClickListener = mPresenter
        // Shown in place of the list when there are no transfer entries.
        transAdapter.emptyView = EmptyView1(activity).apply {
            this.setMsg(getString(R.string.no_transfer_product))
        }

        // Second-hand entries scroll sideways, 8 dp apart.
        product_secondhand_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        product_secondhand_recycler.addItemDecoration(HorizontalSpacingItemDecoration(dp2px(8), true))

        secondHandAdapter.bindToRecyclerView(product_secondhand_recycler)
        secondHandAdapter.onItemClickListener = mPresenter
        secondHandAdapter.emptyView = EmptyView1(activity).apply {
            this.setMsg(getString(R.string.no_secondhand_product))
        }

        // Recommendations sit in two columns with 14 dp spacing.
        product_recommend_recycler.layoutManager = GridLayoutManager(activity, 2)
        product_recommend_recycler.addItemDecoration(GridSpacingItemDecoration(2, dp2px(14), true))

        recommendAdapter.bindToRecyclerView(product_recommend_recycler)
        recommendAdapter.emptyView = EmptyView1(activity).apply {
            this.setMsg(getString(R.string.no_recommend_product))
        }
        recommendAdapter.onItemClickListener = mPresenter

        // Parameters are a plain vertical list; paramAdapter gets no click handler.
        product_param_recycler.layoutManager = LinearLayoutManager(activity)

        paramAdapter.bindToRecyclerView(product_param_recycler)

        ideaScrollView.setOnScrollListener(object : MyScrollView.OnScrollListener {
            @SuppressLint("SetTextI18n")
            override fun onScrollChanged(x: Int, scrollY: Int, oldX: Int, oldY: Int) {
                // y is the content offset that sits just under a 40 dp top strip; the indicator
                // click branches scroll to a section's top minus the same 40 dp, so y lands
                // exactly on that top.
                val y = dp2px(40) + scrollY
                // The floating header only appears after 50 dp of scroll.
                if (scrollY > dp2px(50)) {
                    headerParent.visibility = View.VISIBLE
                } else {
                    headerParent.visibility = View.GONE
                }
                // The header stays hidden until 50dp of scroll and then fades in over 375dp. At
                // density 2 with scrollY = 335 px, y = 80 + 335 = 415 and alpha = 415 / 750 ≈ 0.55.
                val height = dp2px(375)
                if (y.toFloat() > height.toFloat()) {
                    headerParent.alpha = 1f
                } else {
                    headerParent.alpha = y.toFloat() / height
                }
                // Picks the section whose top is at or above y. At density 2 with two.top = 600
                // and scrollY = 560, y = 80 + 560 = 640, which is at least two.top, so position 1
                // if three.top is still below 640.
                if (showReply) {
                    when {
                        y < two.top -> {
                            currentPosition = 0
                        }
                        y < three.top && y >= two.top -> {
                            currentPosition = 1
                        }
                        y < four.top && y >= three.top -> {
                            currentPosition = 2
                        }
                        y < six.top && y >= four.top -> {
                            currentPosition = 3
                        }
                        y >= six.top -> {
                            currentPosition = 4
                        }
                    }
                } else {
                    // Section three is GONE when replies are off, so its top is skipped and four,
                    // six map to 2 and 3.
                    when {
                        y < two.top -> {
                            currentPosition = 0
                        }
                        y < four.top && y >= two.top -> {
                            currentPosition = 1
                        }
                        y < six.top && y >= four.top -> {
                            currentPosition = 2
                        }
                        y >= six.top -> {
                            currentPosition = 3
                        }
                    }
                }
                // Repaints the tabs on every scroll change.
                showIndicator()
            }

            override fun onScrollStopped() {
                // Both callbacks only log.
                Timber.d("onScrollStopped...")
            }

            override fun onScrolling() {
                Timber.d("scrolling...")
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the detail is fetched again when returning from the pages
        // opened below.
        mPresenter?.protoTypeInfo(protoId, subjectId)
    }

    @Suppress("DEPRECATED_IDENTITY_EQUALS")
    @SuppressLint("SetTextI18n", "CheckResult")
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> {
                finish()
            }
            R.id.header_right -> {
                // The share path reads the stored user from device data under "SP_UserInfo" and
                // sends a logged-out user to login without recording an event.
                mDetail?.protoInfo?.let { bean ->
                    val userInfo = DataHelper.getDeviceData<UserInfo>(activity, "SP_UserInfo")
                    if (userInfo == null) {
                        LoginNavigationCallbackImpl.login()
                        return
                    }
                    // The invite code from the stored user is appended when present, otherwise an
                    // empty string.
                    ShareDialog.newInstance(ShareInfo(
                            bean.id,
                            "https://app.example/skip.html?goodsId=" + bean.id + "&type=4",
                            bean.name,
                            "Product",
                            "",
                            arrayListOf(bean.avatar),
                            "/pages/protoPages/targetDetail?pId=" + bean.id + "&incode=" + (userInfo.inviteCode
                                    ?: ""),
                            bean.price,
                            null,
                            4,
                            false,
                            true)).show(supportFragmentManager, "Share")
                    // Recorded on the io scheduler with no result handling, after the dialog is
                    // shown.
                    repositoryManager
                            .obtainRetrofitService(CommonService::class.java)
                            .actionRecord(mutableMapOf("event" to "share_click", "extra" to 0))
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                }

            }
            // Logged-out users get a login_source_event with extra 3 before the login prompt;
            // logged-in users go to addWant, whose result comes back through updateWant.
            R.id.product_coll -> {
                mDetail?.protoInfo?.let { bean ->
                    val userInfo = DataHelper.getDeviceData<UserInfo>(activity, "SP_UserInfo")
                    if (userInfo == null) {
                        repositoryManager
                                .obtainRetrofitService(CommonService::class.java)
                                .actionRecord(mutableMapOf("event" to "login_source_event", "extra" to 3))
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                        LoginNavigationCallbackImpl.login()
                        return
                    }
                    mPresenter?.addWant(bean.id)
                }
            }
            R.id.product_buy -> {
                // Buy, sell and buy-demand read the user from the kept cache entry "UserInfo"
                // rather than device data; each records its own extra code when the user is
                // missing.
                mDetail?.protoInfo?.let { bean ->
                    val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                    if (userInfo == null) {
                        repositoryManager
                                .obtainRetrofitService(CommonService::class.java)
                                .actionRecord(mutableMapOf("event" to "login_source_event", "extra" to 6))
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                        LoginNavigationCallbackImpl.login()
                        return
                    }
                    ARouter
                            .getInstance()
                            .build("/PAGE/prssoduct/operate")
                            .withString("KEY_ID", bean.id)
                            // tab of the operate page that matches the product state
                            .withInt("KEY_POSITION", when (bean.state) {
                                0 -> 0
                                1 -> 1
                                3 -> 0
                                4 -> 4
                                5 -> 3
                                else -> 2
                            })
                            .withString("KEY_URL", when {
                                !TextUtils.isEmpty(bean.bannerPic) -> {
                                    bean.bannerPic.substringBefore(",")
                                }
                                !TextUtils.isEmpty(bean.videoUrl) -> {
                                    bean.videoSnapshot
                                }
                                else -> {
                                    ""
                                }
                            })
                            .withInt("KEY_TYPE", type)
                            .withString("KEY_OTHER", subjectId ?: "")
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // Opens the sell page with the whole protoInfo serialized as KEY_OBJECT.
            R.id.product_sell -> {
                mDetail?.protoInfo?.let { bean ->
                    val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                    if (userInfo == null) {
                        repositoryManager
                                .obtainRetrofitService(CommonService::class.java)
                                .actionRecord(mutableMapOf("event" to "login_source_event", "extra" to 7))
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                        LoginNavigationCallbackImpl.login()
                        return
                    }
                    ARouter
                            .getInstance()
                            .build("/PAGE/prssoduct/sell")
                            .withSerializable("KEY_OBJECT", bean)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            R.id.product_buy_want -> {
                mDetail?.protoInfo?.let { bean ->
                    val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                    if (userInfo == null) {
                        repositoryManager
                                .obtainRetrofitService(CommonService::class.java)
                                .actionRecord(mutableMapOf("event" to "login_source_event", "extra" to 8))
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                        LoginNavigationCallbackImpl.login()
                        return
                    }
                    ARouter
                            .getInstance()
                            .build("/PAGE/prssoduct/buydemand")
                            .withSerializable("KEY_OBJECT", bean)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // Opens the seller's page from the user and studio ids.
            R.id.product_studio_layout -> {
                mDetail?.protoInfo?.let { bean ->
                    PageUtils.roleJumpRouter(activity,2,bean.userId,bean.studioId)
                }
            }
            // Opens the operate page fixed on tab 2, whatever the product state, with the same
            // cover-image choice as the buy branch.
            R.id.product_trans_all -> {
                mDetail?.protoInfo?.let { bean ->
                    ARouter
                            .getInstance()
                            .build("/PAGE/prssoduct/operate")
                            .withString("KEY_ID", bean.id)
                            .withInt("KEY_POSITION", 2)
                            .withString("KEY_URL", when {
                                !TextUtils.isEmpty(bean.bannerPic) -> {
                                    bean.bannerPic.substringBefore(",")
                                }
                                !TextUtils.isEmpty(bean.videoUrl) -> {
                                    bean.videoSnapshot
                                }
                                else -> {
                                    ""
                                }
                            })
                            .withInt("KEY_TYPE", type)
                            .withString("KEY_OTHER", subjectId ?: "")
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // Opens the sell page with KEY_POSITION 1; unlike product_sell, no stored user is
            // checked first.
            R.id.product_trans_add -> {
                mDetail?.protoInfo?.let { bean ->
                    ARouter
                            .getInstance()
                            .build("/PAGE/prssoduct/sell")
                            .withSerializable("KEY_OBJECT", bean)
                            .withInt("KEY_POSITION", 1)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // Same as the transfer list link, but fixed on tab 4.
            R.id.product_secondhand_all -> {
                mDetail?.protoInfo?.let { bean ->
                    ARouter
                            .getInstance()
                            .build("/PAGE/prssoduct/operate")
                            .withString("KEY_ID", bean.id)
                            .withInt("KEY_POSITION", 4)
                            .withString("KEY_URL", when {
                                !TextUtils.isEmpty(bean.bannerPic) -> {
                                    bean.bannerPic.substringBefore(",")
                                }
                                !TextUtils.isEmpty(bean.videoUrl) -> {
                                    bean.videoSnapshot
                                }
                                else -> {
                                    ""
                                }
                            })
                            .withInt("KEY_TYPE", type)
                            .withString("KEY_OTHER", subjectId ?: "")
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            R.id.product_secondhand_add -> {
                mDetail?.protoInfo?.let { bean ->

                }
            }
            // Logged-in users open the new-reply page with KEY_TYPE 3; logged-out users record
            // extra 9 and are sent to login.
            R.id.product_reply_add -> {
                mDetail?.protoInfo?.let { bean ->
                    val userInfo = DataHelper.getDeviceData<UserInfo>(activity, "SP_UserInfo")
                    if (userInfo == null) {
                        repositoryManager
                                .obtainRetrofitService(CommonService::class.java)
                                .actionRecord(mutableMapOf("event" to "login_source_event", "extra" to 9))
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                        LoginNavigationCallbackImpl.login()
                        return
                    }
                    ARouter
                            .getInstance()
                            .build("/PAGE/product/reply/new1")
                            .withString("KEY_ID", bean.id)
                            .withInt("KEY_TYPE", 3)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // Opens the full reply list without a login check and without a navigation callback.
            R.id.product_reply_all -> {
                mDetail?.protoInfo?.let { bean ->
                    ARouter
                            .getInstance()
                            .build("/PAGE/product/reply")
                            .withString("KEY_NAME", bean.name)
                            .withString("KEY_ID", bean.id)
                            .withInt("KEY_TYPE", 3)
                            .navigation()
                }
            }
            // Each tab click stops the scroll, highlights the tab, then scrolls so the section top
            // meets the 40 dp strip, which the scroll listener maps back to the same tab.
            R.id.product_indicator_one -> {
                ideaScrollView.stopNestedScroll()
                currentPosition = 0
                showIndicator()
                ideaScrollView.scrollTo(0, 0)
            }
            R.id.product_indicator_two -> {
                ideaScrollView.stopNestedScroll()
                currentPosition = 1
                showIndicator()
                ideaScrollView.scrollTo(0, two.top - dp2px(40))
            }
            R.id.product_indicator_three -> {
                ideaScrollView.stopNestedScroll()
                currentPosition = 2
                showIndicator()
                ideaScrollView.scrollTo(0, three.top - dp2px(40))
            }
            R.id.product_indicator_four -> {
                ideaScrollView.stopNestedScroll()
                // Tab four is index 3 when the reply tab is shown and index 2 when it is hidden,
                // matching showIndicator.
                currentPosition = if (showReply) 2 + 1 else 2
                showIndicator()
                ideaScrollView.scrollTo(0, four.top - dp2px(40))
            }
            R.id.product_indicator_six -> {
                ideaScrollView.stopNestedScroll()
                // Tab six is the last index: 4 with the reply tab, 3 without.
                currentPosition = if (showReply) 4 else 3
                showIndicator()
                ideaScrollView.scrollTo(0, six.top - dp2px(40))
            }
        }
    }

    private fun showIndicator() {
        // Underlines use INVISIBLE rather than GONE so the tabs keep their size; in the four-tab
        // case tab three is hidden by updateDetail and is not touched here.
        if (showReply) {
            product_indicator_one_bottom.visibility = if (currentPosition == 0) View.VISIBLE else View.INVISIBLE
            product_indicator_two_bottom.visibility = if (currentPosition == 1) View.VISIBLE else View.INVISIBLE
            product_indicator_three_bottom.visibility = if (currentPosition == 2) View.VISIBLE else View.INVISIBLE
            product_indicator_four_bottom.visibility = if (currentPosition == 3) View.VISIBLE else View.INVISIBLE
            product_indicator_six_bottom.visibility = if (currentPosition == 4) View.VISIBLE else View.INVISIBLE

            product_indicator_one_text.setTextColor(resources.getColor(if (currentPosition == 0) R.color.custom_black else R.color.custom_gray_light))
            product_indicator_two_text.setTextColor(resources.getColor(if (currentPosition == 1) R.color.custom_black else R.color.custom_gray_light))
            product_indicator_three_text.setTextColor(resources.getColor(if (currentPosition == 2) R.color.custom_black else R.color.custom_gray_light))
            product_indicator_four_text.setTextColor(resources.getColor(if (currentPosition == 3) R.color.custom_black else R.color.custom_gray_light))
            product_indicator_six_text.setTextColor(resources.getColor(if (currentPosition == 4) R.color.custom_black else R.color.custom_gray_light))
        } else {
            // Without replies the indices shift: four is 2 and six is 3.
            product_indicator_one_bottom.visibility = if (currentPosition == 0) View.VISIBLE else View.INVISIBLE
            product_indicator_two_bottom.visibility = if (currentPosition == 1) View.VISIBLE else View.INVISIBLE
            product_indicator_four_bottom.visibility = if (currentPosition == 2) View.VISIBLE else View.INVISIBLE
            product_indicator_six_bottom.visibility = if (currentPosition == 3) View.VISIBLE else View.INVISIBLE

            product_indicator_one_text.setTextColor(resources.getColor(if (currentPosition == 0) R.color.custom_black else R.color.custom_gray_light))
            product_indicator_two_text.setTextColor(resources.getColor(if (currentPosition == 1) R.color.custom_black else R.color.custom_gray_light))
            product_indicator_four_text.setTextColor(resources.getColor(if (currentPosition == 2) R.color.custom_black else R.color.custom_gray_light))
            product_indicator_six_text.setTextColor(resources.getColor(if (currentPosition == 3) R.color.custom_black else R.color.custom_gray_light))
        }

    }

    override fun hideLoading(complete: Boolean) {
        // Skipped when the refresh layout is no longer available.
        swipeRefresh?.let {
            hideLoading(it, complete)
        }
    }

    @Suppress("DEPRECATED_IDENTITY_EQUALS")
    @SuppressLint("SetTextI18n")
    override fun updateDetail(detail: ProtoInfoBean) {
        // mDetail is null only before the first detail arrives, so the browse event is sent once
        // per activity instance even though onResume calls protoTypeInfo again on every resume.
        if (mDetail == null) {
            repositoryManager
                    .obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf(
                            "event" to "product_detail_browse",
                            "part" to if (fromType == -1) 15 else fromType,
                            "type" to 1,
                            "selltype" to when {
                                // Checked in order, so stockState 1 gives 3 even when state is 2
                                // or 3; state 2 gives 2, state 3 gives 1, anything else 0.
                                detail.protoInfo.stockState == 1 -> 3
                                detail.protoInfo.state == 2 -> 2
                                detail.protoInfo.state == 3 -> 1
                                else -> 0
                            },
                            "price" to detail.protoInfo.price.removeZero()
                    ))
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        }
        mDetail = detail

        // Only a replySwitch of exactly 1 shows the reply section and its tab.
        showReply = detail.protoInfo.replySwitch == 1
        three.visibility = if (showReply) View.VISIBLE else View.GONE
        product_indicator_three.visibility = if (showReply) View.VISIBLE else View.GONE

        val list = arrayListOf<ViewItemBean>()
        // The video, when present, goes first, which the banner click listener relies on when it
        // subtracts one.
        if (!TextUtils.isEmpty(detail.protoInfo.videoUrl)) {
            list.add(ViewItemBean(detail.protoInfo.videoUrl, detail.protoInfo.videoSnapshot, detail.protoInfo.videoWidth, detail.protoInfo.videoHeight))
        }
        if (!TextUtils.isEmpty(detail.protoInfo.bannerPic)) {
            if (detail.protoInfo.bannerPic.contains(",")) {
                detail.protoInfo.bannerPic.split(",").forEach { s ->
                    list.add(ViewItemBean(s))
                }
            } else {
                list.add(ViewItemBean(detail.protoInfo.bannerPic))
            }
        }
        // Autoplay is turned off whenever a video is in the banner.
        product_banner
                .setImages(list)
                .isAutoPlay(TextUtils.isEmpty(detail.protoInfo.videoUrl))
                .setImageLoader(LocalImageLoaderSquare())
                .setVideoLoader(LocalVideoLoader())
                .setBannerStyle(BannerConfig.NOT_INDICATOR)
                .start()
        // The indicator hands back a page listener sized to the list, so the banner reports page
        // changes to it; it is hidden for a single item.
        product_banner.setOnPageChangeListener(product_indicator.setViewPager(list.size, false))
        product_indicator.visibility = if (list.size > 1) View.VISIBLE else View.GONE

        product_name.text = detail.protoInfo.name
        product_price.text = detail.protoInfo.price.removeZero()
        product_coll.visibility = View.VISIBLE
        // Shows the like count only when the user has liked and the count is non-zero; updateWant
        // uses the same rule.
        product_coll.text = if (detail.protoInfo.collNum != 0 && detail.protoInfo.isColl == 1) getString(R.string.like_people, detail.protoInfo.collNum) else getString(R.string.like)
        product_coll.setBackgroundResource(if (detail.protoInfo.isColl == 1) R.drawable.shape_c_eeeeee_12 else R.drawable.shape_c_dd1a1a_12)
        product_coll.setTextColor(resources.getColor(if (detail.protoInfo.isColl == 1) R.color.custom_black else R.color.custom_white))

        product_studio_name.text = detail.protoInfo.userName
        product_intro.text = detail.protoInfo.intro

        // 参数
        paramList.clear()
        // paramJson must hold a JSON array of KeyValu objects; asJsonArray throws on any other
        // JSON shape.
        val paramJson = detail.protoInfo.paramJson
        if (paramJson != null && paramJson.isNotEmpty()) {
            val array = JsonParser().parse(paramJson).asJsonArray
            array.forEach {
                paramList.add(gson.fromJson(it, KeyValu::class.java))
            }
        }
        paramAdapter.notifyDataSetChanged()

        // 图文介绍
        product_image_container.removeAllViews()
        // Picture width is the screen width minus 32 dp of side padding.
        val width = ArmsUtils.getScreenWidth(activity) - dp2px(32)
        detail.image.forEachIndexed { index, image ->
            val view = ImageView(activity)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            //设置权重
            if (width > 0 && image.coverHeight > 0 && image.coverWidth > 0) {
                layoutParams.weight = width.toFloat()
                layoutParams.height = image.coverHeight * width / image.coverWidth
            }
            // setMargins takes pixels, so this top gap is 15 px, not dp.
            layoutParams.setMargins(0, 15, 0, 0)
            view.layoutParams = layoutParams
            view.setOnClickListener {
                activity?.let { activity ->
                    PhotoBrowserActivity.start(
                            activity,
                            arrayListOf<LocalMedia>().apply {
                                // The full picture list is passed so the browser can page from the
                                // tapped index.
                                detail.image.forEach { gsonBean ->
                                    this.add(LocalMedia().apply {
                                        path = gsonBean.url
                                    })
                                }
                            },
                            position = index,
                            ratio = arrayListOf<LocalMedia>().apply {
                                // One entry per picture, in the same order as the path list, so
                                // indices line up; pictures without a known size get a blank
                                // entry.
                                detail.image.forEach { gsonBean ->
                                    this.add(if (gsonBean.coverHeight == 0 || gsonBean.coverWidth == 0) {
                                        LocalMedia()
                                    } else {
                                        LocalMedia().apply {
                                            this.width = gsonBean.coverWidth
                                            height = gsonBean.coverHeight
                                            isCut = true
                                            cutPath = "AspectRatio"
                                        }
                                    })
                                }
                            }
                    )
                }
            }
            GlideArms.with(activity).load(image.url).into(view)
            // Pictures are rebuilt from scratch on each call because the container was emptied
            // above.
            product_image_container.addView(view)
        }

        // 留言
        replyList.clear()
        replyList.addAll(detail.reply)
        replyAdapter.notifyDataSetChanged()
        // The "all" link is only shown when there is at least one entry; the transfer and
        // second-hand links below follow the same rule.
        product_reply_all.visibility = if (detail.reply.size > 0) View.VISIBLE else View.GONE
        // 转拍
        transList.clear()
        transList.addAll(detail.trans)
        transAdapter.notifyDataSetChanged()
        product_trans_all.visibility = if (detail.trans.size > 0) View.VISIBLE else View.GONE
        // 二手
        secondHandList.clear()
        secondHandList.addAll(detail.secondhand)
        secondHandAdapter.notifyDataSetChanged()
        product_secondhand_all.visibility = if (detail.secondhand.size > 0) View.VISIBLE else View.GONE
        // 操作
        if (detail.protoInfo.state == 3) {
            product_buy.text = getString(R.string.reserve)
        } else {
            product_buy.text = getString(R.string.buy)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun updateWant(integer: Int) {
        // Changes the cached detail in place so a later redraw keeps the new like state until the
        // next fetch.
        mDetail?.protoInfo?.let {
            it.isColl = integer
            // Count rises by one on a like and falls by one on an unlike, never below 0: 5 becomes
            // 6, and 0 stays 0.
            it.collNum = if (integer == 1) it.collNum + 1 else if (it.collNum > 0) it.collNum - 1 else 0
            product_coll.text = if (it.collNum != 0 && it.isColl == 1) getString(R.string.like_people, it.collNum) else getString(R.string.like)
            product_coll.setBackgroundResource(if (it.isColl == 1) R.drawable.shape_c_eeeeee_12 else R.drawable.shape_c_dd1a1a_12)
            product_coll.setTextColor(resources.getColor(if (it.isColl == 1) R.color.custom_black else R.color.custom_white))
        }

    }

    /**
     * Read once when the activity object is built and returned as is by getMyFragmentManager.
     */
    private val myFragmentManager: FragmentManager = supportFragmentManager

    override fun getMyFragmentManager(): FragmentManager {
        return myFragmentManager
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    override fun killMyself() {
        // Runs the interface's own killMyself before closing the activity.
        super<ProductContract.View>.killMyself()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Records a search event for this product id only if it was set, since initData may have
        // finished early without one.
        if (this::protoId.isInitialized) SearchPoint.recordPro(SearchRecordEventPro("", protoId, true))
        // Lets the banner release its own resources.
        product_banner.onDestroy()
    }

    @Subscriber
    @Suppress("unused")
    fun showImageEvent(dynamicInfo: Reply) {
        activity?.let {
            PhotoBrowserActivity.start(
                    it,
                    arrayListOf<LocalMedia>().apply {
                        dynamicInfo.picUrls.forEach { it ->
                            this.add(LocalMedia().apply {
                                path = it
                                // GIFs are marked by a case-insensitive suffix check, as in the
                                // banner click listener.
                                if (path.endsWith("gif", true)) {
                                    mimeType = "image/gif"
                                }
                            })
                        }
                    },
                    dynamicInfo.position
            )
        }
    }

}
