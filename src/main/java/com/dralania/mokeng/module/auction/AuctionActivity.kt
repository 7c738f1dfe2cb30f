/*
 * Shows one auction's detail page and lets the user share it, set a reminder, pay the bond or bid,
 * or take their own listing off the shelf. The page opens with an AuctionDetail passed in by the
 * router under KEY_OBJECT, and later refreshes come through the presenter. Every refresh, whether
 * first or later, goes through updateDetail, which redraws the banner, images, lists, state text
 * and bottom button from that object and keeps it as the current detail. Click handlers and
 * event-bus subscribers read that stored detail to decide where to navigate. While an auction is
 * in progress and close to its end, a one-second RxJava interval counts down on screen and asks
 * for a reload once time runs out.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord
import com.dralania.mokeng.app.data.entity.newversion.KeyValu
import com.dralania.mokeng.app.data.entity.newversion.KeyValue
import com.dralania.mokeng.app.data.entity.newversion.Reply
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.utils.LocalImageLoaderSquare
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.auction.adapter.AuctionDetailKVAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionDetailLabelAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionDetailParamsAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionRecordAdapter
import com.dralania.mokeng.module.auction.di.AuctionContract
import com.dralania.mokeng.module.auction.di.AuctionPresenter
import com.dralania.mokeng.module.auction.di.DaggerAuctionComponent
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.widget.EmptyView1
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.utils.ViewItemBean
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.max

import kotlinx.android.synthetic.main.auction_activity.*

import org.simple.eventbus.Subscriber

/**
 * 拍卖详情
 */
@Route(path = "/PAGE/auction")
class AuctionActivity : MySupportActivity<AuctionPresenter>(), AuctionContract.View {

    /**
     * Holds the running countdown subscription; it is null whenever no countdown is active, and
     * closeCountDownTimer is the only place that clears it.
     */
    private var countDownTimer: Disposable? = null

    /**
     * Filled from the route extra KEY_OBJECT; initData finishes the screen when it was never set,
     * so every other method can assume it is initialized.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var auctionDetail: AuctionDetail
    /**
     * The logged-in user, read lazily from the cache in onResume; null means not logged in, and
     * that makes share, remind and bid actions open the login flow instead.
     */
    private var userInfo: UserInfo? = null
    /**
     * The injected lists below are cleared and refilled in place by updateDetail, with the
     * matching injected adapter notified after each refill.
     */
    @Inject
    lateinit var keyValueList: MutableList<KeyValue>
    @Inject
    lateinit var keyValueAdapter: AuctionDetailParamsAdapter
    @Inject
    lateinit var labelList: MutableList<String>
    @Inject
    lateinit var labelAdapter: AuctionDetailLabelAdapter
    @Inject
    lateinit var recordList: MutableList<AuctionRecord>
    @Inject
    lateinit var recordAdapter: AuctionRecordAdapter
    @Inject
    lateinit var kvList: MutableList<KeyValu>
    @Inject
    lateinit var kvAdapter: AuctionDetailKVAdapter

    /**
     * True until the first onResume, which draws the routed detail directly instead of fetching it
     * again.
     */
    private var first = true

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerAuctionComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)

    }

    /**
     * Finishes at once when no routed detail arrived, then wires the header, banner and the four
     * recyclers; content is drawn later from onResume.
     */
    override fun initData(savedInstanceState: Bundle?) {

        if (!this::auctionDetail.isInitialized) {
            finish()
            return
        }

        header_left.setOnClickListener {
            finish()
        }
        header_title.text = getString(R.string.auction_detail)
        header_image.background = resources.getDrawable(R.mipmap.ic_share_bold)
        // Sharing needs a logged-in user because the share path carries that user's invite code,
        // replaced by an empty string when the code is null.
        header_right.setOnClickListener {
            val dataInfo = auctionDetail.auctionInfo
            if (userInfo == null) {
                LoginNavigationCallbackImpl.login()
                return@setOnClickListener
            }
            ShareDialog.newInstance(
                ShareInfo(
                    shareId = dataInfo.id,
                    url = "https://share.example/skip.html?goodsId=${dataInfo.id}&type=7",
                    title = dataInfo.name,
                    imageUrl = mutableListOf<String?>().apply { add(dataInfo.coverPic) },
                    description = "",
                    transaction = "Product",
                    path = "/pages/activity/auction/auctionDetail?pId=${dataInfo.id}&incode=${userInfo!!.inviteCode?:""}",
                    price = dataInfo.nowPrice.toString(),
                    productType = 7,
                    shareType = 0
                )
            ).show(supportFragmentManager, "Share")
        }

        product_banner.setDelayTime(4000)
        product_banner.setIndicatorGravity(7)
        product_banner.setBannerStyle(2)
        // A no-op listener; updateDetail later replaces it with the page indicator's listener.
        product_banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // Tapping a banner page opens the photo browser on the same index, built from the banner
        // picture string rather than from the banner's loaded images.
        product_banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                if (activity != null) {
                    val selectList = ArrayList<LocalMedia>()
                    // bannerPic holds one URL or several joined by commas, e.g. "a.jpg,b.gif"
                    // gives two entries, and the second is marked image/gif because the suffix
                    // check ignores case. An empty string yields an empty list.
                    if (!TextUtils.isEmpty(auctionDetail.auctionInfo.bannerPic)) {
                        if (auctionDetail.auctionInfo.bannerPic.contains(",")) {
                            auctionDetail.auctionInfo.bannerPic.split(",").forEach {
                                LocalMedia().apply {
                                    path = it
                                    if (it.endsWith("gif", true)) mimeType = "image/gif"
                                    selectList.add(this)
                                }
                            }
                        } else {
                            val local = LocalMedia()
                            local.path = auctionDetail.auctionInfo.bannerPic
                            if (local.path.endsWith("gif", true)) local.mimeType =
                                "image/gif"
                            selectList.add(local)
                        }
                    }
                    PhotoBrowserActivity.start(activity, selectList, position)
                }
            }
        })

        auction_detail_roll.setSwitcherLayout(R.layout.item_switcher_view1)

        // The record list shows an empty-state view with the no-record message when the adapter
        // has no items.
        auction_record_recycler.layoutManager = LinearLayoutManager(activity)
        recordAdapter.bindToRecyclerView(auction_record_recycler)
        val emptyView = EmptyView1(activity)
        emptyView.setMsg(getString(R.string.no_auction_record))
        recordAdapter.setEmptyView(emptyView)

        auction_detail_params_recycler.layoutManager = LinearLayoutManager(activity)
        keyValueAdapter.bindToRecyclerView(auction_detail_params_recycler)

        // Labels scroll horizontally; the other three lists are vertical.
        auction_detail_label_recycler.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        labelAdapter.bindToRecyclerView(auction_detail_label_recycler)

        auction_detail_kv_recycler.layoutManager = LinearLayoutManager(activity)
        kvAdapter.bindToRecyclerView(auction_detail_kv_recycler)
    }

    /**
     * The cached user is re-read only while still null, so logging in on another screen is picked
     * up on return. The first resume draws the routed detail; each later resume asks the presenter
     * to reload it by id.
     */
    override fun onResume() {
        super.onResume()
        if (userInfo == null) {
            userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        }
        if (first) {
            first = false
            updateDetail(auctionDetail)
        } else {
            mPresenter?.auctionDetail(auctionDetail.auctionInfo.id)
        }
    }

    /**
     * Click entry for the listed view ids; ids not matched fall through and do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.auction_detail_remind -> {
                // 提醒
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                mPresenter?.auctionRemind(auctionDetail.auctionInfo.id)
            }
            // Opens the linked product only when protoInfo is present.
            R.id.auction_detail_proto_layout -> {
                auctionDetail.protoInfo?.run {
                    PageUtils.jumpRouter(activity, 0, this.id)
                }
            }
            // Only listings of type 1, which carry a user, open that user's page.
            R.id.auction_user_layout -> {
                if (auctionDetail.auctionInfo.type == 1) {
                    PageUtils.jumpUserCenter(activity, auctionDetail.auctionInfo.userId)
                }
            }
            R.id.auction_detail_bottom -> {
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                // The viewer owns the listing when it is type 1 and its userId equals the
                // logged-in user's id. The owner gets an off-shelf confirmation unless the state
                // is 2; anyone else goes to the bidding hall if the bond is paid, or to the
                // agreement page if not.
                val isPartisan =
                    auctionDetail.auctionInfo.type == 1 && auctionDetail.auctionInfo.userId == userInfo?.id
                if (isPartisan) {
                    // 下架
                    if (auctionDetail.auctionInfo.state != 2) {
                        MessageDialog.Builder(activity)
                            .setMessage(R.string.auction_off_shelf_confirm)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog) {
                                    mPresenter?.auctionOffShelves(auctionDetail.auctionInfo.id)
                                }
                            })
                            .show()
                    }
                } else {
                    if (auctionDetail.auctionInfo.isPayBond == 1) {
                        // 进入竞拍大厅
                        ARouter.getInstance().build("/PAGE/auction/biddinghall")
                            .withString("KEY_ID", auctionDetail.auctionInfo.id)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    } else {
                        // 竞拍公约
                        ARouter.getInstance().build("/PAGE/auction/agreement").navigation()
                    }
                }
            }
            R.id.product_reply_all -> {
                // 竞拍记录
                ARouter.getInstance().build("/PAGE/auction/record")
                    .withString("KEY_ID", auctionDetail.auctionInfo.id)
                    .navigation()
            }
        }
    }

    /**
     * Stores the new detail as current and rebuilds every section from it, then restarts or stops
     * the countdown to match the new state.
     */
    override fun updateDetail(detail: AuctionDetail) {

        auctionDetail = detail

        // The scrolling text area is shown only when the roll list is non-null and not empty.
        if (detail.rollTestList != null && !detail.rollTestList.isEmpty()) {
            findViewById<RelativeLayout>(R.id.auction_detail_roll_layout).visibility = View.VISIBLE
            auction_detail_roll.setData(detail.rollTestList)
        }

        // The same comma rule as the banner click applies, so banner pages and browser indices
        // line up.
        val urls = ArrayList<ViewItemBean>()
        if (!TextUtils.isEmpty(detail.auctionInfo.bannerPic)) {
            if (detail.auctionInfo.bannerPic.contains(",")) {
                detail.auctionInfo.bannerPic.split(",").forEach {
                    urls.add(ViewItemBean(it))
                }
            } else {
                urls.add(ViewItemBean(detail.auctionInfo.bannerPic))
            }
        }
        product_banner.setImages(urls)
            .setImageLoader(LocalImageLoaderSquare())
            .setBannerStyle(0)
            .start()
        // The indicator is sized to the URL count, and its listener replaces the earlier no-op
        // one.
        product_banner.setOnPageChangeListener(product_indicator.setViewPager(urls.size, false))

        // Type 1 listings show the seller row with a 36dp avatar cropped with 4dp rounded corners;
        // other types hide it.
        if (detail.auctionInfo.type == 1) {
            auction_user_layout.visibility = View.VISIBLE
            GlideArms.with(activity)
                .load(detail.auctionInfo.userAvatar)
                .apply(
                    RequestOptions().override(dp2px(36))
                        .transform(CenterCrop(), RoundedCorners(dp2px(4)))
                ).into(auction_user_avatar)
            auction_user_name.text = detail.auctionInfo.userName
            auction_user_time.text = TimeUtils.format(detail.auctionInfo.createTimeStamp)
        } else {
            auction_user_layout.visibility = View.GONE
        }

        // intro
        if (detail.auctionInfo.intro.isNullOrEmpty()) {
            auction_detail_intro_layout.visibility = View.GONE
        } else {
            auction_detail_intro_layout.visibility = View.VISIBLE
        }
        auction_detail_intro.text = detail.auctionInfo.intro

        // proto
        if (detail.protoInfo == null) {
            auction_detail_proto_layout.visibility = View.GONE
        } else {
            auction_detail_proto_layout.visibility = View.VISIBLE
            GlideArms.with(activity).load(detail.protoInfo.bannerPic)
                .into(auction_detail_proto_pic)
            auction_detail_proto_name.text = detail.protoInfo.name
            auction_detail_proto_price.text = "¥" + detail.protoInfo.price.removeZero()
            auction_detail_proto_count.text = getString(R.string.like_people_point, detail.protoInfo.collNum)
        }

        // The image section is hidden for type 1; otherwise it is emptied first, so repeated
        // refreshes do not stack images.
        if (detail.auctionInfo.type == 1) {
            four.visibility = View.GONE
        } else {
            four.visibility = View.VISIBLE
            product_image_container.removeAllViews()
            detail.imageList.forEachIndexed { i, it ->
                ImageView(activity).apply {
                    val param =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    // Height follows the cover aspect ratio using integer math, e.g. screen width
                    // 1080 with cover 800 wide and 600 high gives 1080*600/800 = 810 px. A zero or
                    // negative size leaves the height as WRAP_CONTENT.
                    if (it.coverHeight > 0 && it.coverWidth > 0)
                        param.height = ArmsUtils.getScreenWidth(activity) * it.coverHeight / it.coverWidth
                    layoutParams = param
                    // 点击查看大图
                    setOnClickListener {
                        val selectList = ArrayList<LocalMedia>()
                        detail.imageList.forEach { image ->
                            LocalMedia().apply {
                                path = image.url
                                if (image.url.endsWith("gif", true)) mimeType = "image/gif"
                                selectList.add(this)
                            }
                        }
                        PhotoBrowserActivity.start(activity, selectList, i)
                    }
                    GlideArms.with(activity)
                        .load(it.url)
                        .into(this)
                }.run {
                    product_image_container.addView(this)
                }
            }
        }

        product_name.text = detail.auctionInfo.name
        auction_detail_price_now.text = detail.auctionInfo.nowPrice.toString().removeZero()
        auction_detail_person_num.text = detail.auctionInfo.personNum.toString()
        auction_detail_audience_num.text = detail.auctionInfo.audienceNum.toString()

        product_intro.text = detail.auctionInfo.description
        product_background.text = detail.auctionInfo.background

        // configureMap and recordList are added without a null check, while labelList and
        // paramJson are skipped when null, which leaves their lists empty.
        keyValueList.clear()
        keyValueList.addAll(detail.configureMap)
        keyValueAdapter.notifyDataSetChanged()

        labelList.clear()
        if (detail.labelList != null) {
            labelList.addAll(detail.labelList)
        }
        labelAdapter.notifyDataSetChanged()

        recordList.clear()
        recordList.addAll(detail.recordList)
        recordAdapter.notifyDataSetChanged()

        kvList.clear()
        if (detail.paramJson != null) {
            kvList.addAll(detail.paramJson)
        }
        kvAdapter.notifyDataSetChanged()
        // The "all records" entry shows only when the server reports more records.
        product_reply_all.visibility = if (detail.recordMore) View.VISIBLE else View.GONE

        // 状态
        auction_detail_state.text = getString(
            when (detail.auctionInfo.state) {
                0 -> {
                    R.string.upcoming_auction
                }
                1 -> {
                    R.string.in_progress
                }
                2 -> {
                    R.string.over
                }
                3 -> {
                    R.string.under_review
                }
                else -> {
                    R.string.over
                }
            }
        )
        // Colors follow the same codes: 0 green, 1 and 3 red, 2 and others light gray.
        auction_detail_state.setTextColor(
            resources.getColor(
                when (detail.auctionInfo.state) {
                    0 -> {
                        R.color.custom_green
                    }
                    1 -> {
                        R.color.custom_red
                    }
                    2 -> {
                        R.color.custom_gray_light
                    }
                    3 -> {
                        R.color.custom_red
                    }
                    else -> {
                        R.color.custom_gray_light
                    }
                }
            )
        )
        // Any countdown from an earlier detail is stopped before the new state decides whether to
        // start one.
        closeCountDownTimer()
        when (detail.auctionInfo.state) {
            // The start time string is parsed as "yyyy-MM-dd HH:mm:ss" and shown in the shorter
            // month-day-time pattern.
            0 -> auction_detail_state_tips.text =
                getString(
                    R.string.time_start,
                    TimeUtils.date2String(
                        TimeUtils.string2Date(
                            detail.auctionInfo.startTime,
                            "yyyy-MM-dd HH:mm:ss"
                        ), "MM月dd日 HH:mm"
                    )
                )
            1 -> {
                // Seconds left, taken from the end timestamp and the current time in whole
                // seconds.
                val leftTime =
                    detail.auctionInfo.endTimeStamp - System.currentTimeMillis() / 1000
                // A live countdown runs only when 0 < leftTime < timeDelay*60, e.g. timeDelay 5
                // allows up to 299 seconds. Otherwise the tip shows the formatted end time.
                if (leftTime <= 0 || leftTime >= detail.auctionInfo.timeDelay * 60) {
                    auction_detail_state_tips.text =
                        getString(
                            R.string.time_end,
                            TimeUtils.date2String(
                                TimeUtils.string2Date(
                                    detail.auctionInfo.endTime,
                                    "yyyy-MM-dd HH:mm:ss"
                                ), "MM月dd日 HH:mm"
                            )
                        )
                } else {
                    // Exceptions from starting the countdown are swallowed, which leaves the tip
                    // text as it was.
                    try {
                        time(leftTime)
                    } catch (e: Exception) {
                    }
                }
            }
            // Under review shows no tip; every state not matched, including 2, shows the completed
            // text.
            3 -> auction_detail_state_tips.text = ""
            else -> auction_detail_state_tips.text =
                getString(R.string.auction_complete)
        }
        auction_detail_state_tips.setTextColor(
            resources.getColor(
                when (detail.auctionInfo.state) {
                    0 -> {
                        R.color.custom_green
                    }
                    1 -> {
                        R.color.custom_red
                    }
                    else -> {
                        R.color.custom_gray_light
                    }
                }
            )
        )

        // The same ownership rule as in onClick decides which bottom bar is drawn.
        val isPartisan =
            detail.auctionInfo.type == 1 && detail.auctionInfo.userId == userInfo?.id
        // Owners never see the remind button; their bottom bar reads "over" in gray when state is
        // 2, otherwise "off shelf" in black.
        if (isPartisan) {
            auction_detail_remind.visibility = View.GONE
            if (detail.auctionInfo.state == 2) {
                auction_detail_bottom.background = resources.getDrawable(R.drawable.shape_c_eeeeee_12)
                auction_detail_bottom_frist_text.text = getString(R.string.over)
                auction_detail_bottom_frist_text.setTextColor(resources.getColor(R.color.custom_gray_light))
                auction_detail_bottom_second_text.visibility = View.GONE
            } else {
                auction_detail_bottom.background = resources.getDrawable(R.drawable.shape_c_eeeeee_12)
                auction_detail_bottom_frist_text.text = getString(R.string.off_shelf)
                auction_detail_bottom_frist_text.setTextColor(resources.getColor(R.color.custom_black))
                auction_detail_bottom_second_text.visibility = View.GONE
            }
        } else {
            auction_detail_remind.visibility = View.VISIBLE
            // 提醒
            auction_remind_image.setImageResource(if (detail.auctionInfo.isRemind == 1) R.mipmap.ic_auction_remind_pre else R.mipmap.ic_auction_remind_nor)
            auction_remind_text.text =
                getString(if (detail.auctionInfo.isRemind == 1) R.string.reminded else R.string.remind)

            // 底部按钮
            auction_detail_bottom_second_text.text =
                resources.getString(R.string.auction_bond_unit, detail.auctionInfo.bondPrice.toString())
            // Non-owners: state 0 with the bond paid disables the button and shows "waiting to
            // start"; state 0 without the bond keeps the bond text and enables it. State 1 enables
            // it and switches to "go bid" once the bond is paid; state 2 disables it. State 3
            // leaves the button as it was.
            when (detail.auctionInfo.state) {
                0 -> {
                    if (detail.auctionInfo.isPayBond == 1) {
                        auction_detail_bottom.isEnabled = false
                        auction_detail_bottom_frist_text.text = getString(R.string.waiting_start)
                        auction_detail_bottom_second_text.visibility = View.GONE
                    } else {
                        auction_detail_bottom.isEnabled = true
                    }
                }
                1 -> {
                    auction_detail_bottom.isEnabled = true
                    if (detail.auctionInfo.isPayBond == 1) {
                        auction_detail_bottom_frist_text.text = getString(R.string.go_bid)
                        auction_detail_bottom_second_text.visibility = View.GONE
                    }
                }
                2 -> {
                    auction_detail_bottom.isEnabled = false
                    auction_detail_bottom_frist_text.text = getString(R.string.over)
                    auction_detail_bottom_second_text.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Called with the reminder flag after a remind request. 1 shows an informational dialog with
     * no cancel button, and any other value shows a toast; either way the icon and label are
     * updated.
     */
    override fun updateRemind(remind: Int) {
        if (remind == 1) {
            MessageDialog.Builder(activity)
                .setTitle(R.string.remind_setting_success)
                .setMessage(R.string.auction_remind_tips)
                .setConfirm(R.string.i_see)
                .setCancel(null)
                .show()
        } else {
            showToast(R.string.cancel_remind_setting_success)
        }
        auction_remind_image.setImageResource(if (remind == 1) R.mipmap.ic_auction_remind_pre else R.mipmap.ic_auction_remind_nor)
        auction_remind_text.text =
            getString(if (remind == 1) R.string.reminded else R.string.remind)
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    override fun killMyself() {
        finish()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.auction_activity
    }

    /**
     * Stops the banner's auto-scroll and disposes any countdown, so no tick touches views after
     * the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        product_banner.onDestroy()
        closeCountDownTimer()
    }

    /**
     * Event-bus handler that opens the photo browser on a Reply's picture URLs at the index it
     * carries, with gif detection by suffix.
     */
    @Subscriber
    fun showImageEvent(dynamicInfo: Reply) {
        if (activity != null) {
            val selectList = ArrayList<LocalMedia>()
            dynamicInfo.picUrls.forEach {
                LocalMedia().apply {
                    path = it
                    if (it.endsWith("gif", true)) mimeType = "image/gif"
                    selectList.add(this)
                }
            }
            PhotoBrowserActivity.start(activity, selectList, dynamicInfo.position)
        }
    }

    /**
     * Any string posted under this tag reloads the current auction by id.
     */
    @Subscriber(tag = "refresh_auction")
    fun onRefreshEvent(event: String) {
        mPresenter?.auctionDetail(auctionDetail.auctionInfo.id)
    }

    /**
     * Opens the bond payment dialog for the current auction, using its id and bond price.
     */
    @Subscriber(tag = "auctionbondpay")
    fun onBondEvent(event: String) {
        AuctionBondPayDialog.newInstance(auctionDetail.auctionInfo.id, auctionDetail.auctionInfo.bondPrice)
            .show(supportFragmentManager, "bondPay")
    }

    /**
     * Disposes any earlier countdown first, so only one runs. Ticks are emitted on the io
     * scheduler and handled on the main thread.
     */
    private fun time(leftTime: Long) {
        closeCountDownTimer()
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)//设置0延迟，每隔一秒发送一条数据
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> {
                // The view can be null once the layout is gone; the countdown then stops itself.
                if (auction_detail_state_tips == null) {
                    closeCountDownTimer()
                    return@Consumer
                }
                // Tick n shows leftTime - n seconds, clamped at 0, plus the delay count; with
                // leftTime 3, ticks 0 to 3 show 3, 2, 1, 0.
                auction_detail_state_tips?.text =
                    formatTime(max(leftTime - it, 0L) * 1000) + getString(R.string.delay_times, auctionDetail.auctionInfo.delayNum)
                // The first tick past leftTime (tick 4 in that example) requests a fresh detail
                // and stops this countdown.
                if (it > leftTime) {
                    mPresenter?.auctionDetail(auctionDetail.auctionInfo.id)
                    closeCountDownTimer()
                }
            })
    }

    /**
     * Takes milliseconds and pads minutes and seconds to two digits, e.g. 125000 gives minute 2
     * and second 5, "02分05秒". Minutes are not capped at 59.
     */
    private fun formatTime(time: Long): String {
        val sb = StringBuilder()
        var minute = time / (1000 * 60)
        if (minute < 10) {
            sb.append("0")
        }
        sb.append(minute.toString() + "分")
        var second = time % (1000 * 60) / 1000
        if (second < 10) {
            sb.append("0")
        }
        sb.append(second.toString() + "秒")
        return sb.toString()
    }

    /**
     * Safe to call repeatedly: it disposes only a live subscription and always resets the field to
     * null.
     */
    private fun closeCountDownTimer() {
        if (countDownTimer != null) {
            if (!countDownTimer!!.isDisposed) {
                countDownTimer!!.dispose()
            }
            countDownTimer = null
        }
    }
}
