/*
 * Shows the free lottery screen: a horizontal strip of lotteries, the selected lottery's gift, a
 * countdown and a three-column grid of draw-code slots. The flow starts in request(), which loads
 * the lottery list and picks one as selected, then calls requestDetail(), which calls updateUI().
 * updateUI stores the detail in mDetail and rebuilds mCouponList, padding it with placeholder
 * codes so that index 0 holds a type-0 code and index 1 a type-1 code. The bottom button, the
 * share event handlers and onResume all read mDetail and mCouponList, and each code request leads
 * back through requestDetail.
 */
package com.dralania.mokeng.module.freebuy

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.Lottery
import com.dralania.mokeng.app.data.entity.newversion.LotteryCode
import com.dralania.mokeng.app.data.entity.newversion.LotteryDetail
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.ShareEvent
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.freebuy.adapter.LotteryCouponAdapter
import com.dralania.mokeng.module.freebuy.adapter.LotteryProductAdapter
import com.dralania.mokeng.module.mine.AppShareDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.lottery_home_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import kotlin.math.max

import org.simple.eventbus.Subscriber

@SuppressLint("SetTextI18n")
@Route(path = "/PAGE/lottery/home")
class LotteryHomeActivity : MySupportActivity<IPresenter>() , BaseQuickAdapter.OnItemClickListener{

    /**
     * Filled from the route extra "KEY_ID". When non-empty, request() selects the lottery whose id
     * equals it instead of using selectedIndex.
     */
    @JvmField
    @Autowired(name = "KEY_ID")
    var selectId: String? = null

    /**
     * Stays null until the first detail response arrives. Until then the button click, the
     * onResume refresh and the share handler do nothing.
     */
    var mDetail: LotteryDetail? = null
    /**
     * Only one countdown runs at a time, because time() disposes the previous subscription before
     * it starts a new one.
     */
    private var countDownTimer: Disposable? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.lottery_home_activity
    }

    private val mProductList by lazy {
        mutableListOf<Lottery>()
    }

    private val mProductAdapter by lazy { LotteryProductAdapter(mProductList) }

    /**
     * Rebuilt by updateUI from the server codes plus placeholder entries that have isNull set to
     * true. It is padded up to six entries, and the button logic reads indexes 0 and 1.
     */
    val mCouponList by lazy {
        mutableListOf<LotteryCode>()
    }

    private val mCouponAdapter by lazy {
        LotteryCouponAdapter(mCouponList)
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.free_lottery)
        header_corner.text = getString(R.string.rule)
        header_right.setOnClickListener {
            ARouter.getInstance()
                .build("/PAGE/base/web")
                .withString(
                    "KEY_URL",
                    "https://app-share.example/agreements/freeLotteryAgreement.html"
                )
                .navigation()
        }

        header_left.setOnClickListener(){
            finish()
        }

        lottery_home_more.setOnClickListener {
            ARouter.getInstance()
                .build("/PAGE/lottery/my")
                .withInt("KEY_TYPE",1)
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        lottery_home_recycler_product.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        lottery_home_recycler_product.addItemDecoration(
            HorizontalSpacingItemDecoration(
                dp2px(
                    12
                ), true
            )
        )
        mProductAdapter.bindToRecyclerView(lottery_home_recycler_product)
        mProductAdapter.onItemClickListener = this

        // Three columns, so the six code slots form two rows.
        lottery_home_recycler_coupon.layoutManager = GridLayoutManager(activity, 3)
        lottery_home_recycler_coupon.addItemDecoration(GridSpacingItemDecoration(3, dp2px(14), true))
        mCouponAdapter.bindToRecyclerView(lottery_home_recycler_coupon)

        lottery_home_btn.setOnClickListener {
            // Before the first detail arrives, mDetail is null and a click does nothing. When
            // state is 2, the result screen opens only if winCode is present. Otherwise an empty
            // slot 0 leads to a code request, and a filled slot 0 opens the share dialog.
            mDetail?.apply {
                if (state == 2) {
                    if (!winCode.isNullOrEmpty()) {
                        ARouter.getInstance()
                            .build("/PAGE/lottery/result")
                            .withSerializable("KEY_OBJECT", this)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    }
                } else {
                    if (mCouponList[0].isNull) {
                        // This branch already requires slot 0 to be a placeholder, so isFirst is 1
                        // and isFirst xor 1 sends 0 to lotteryCode. The share handler sends 1
                        // instead.
                        val isFirst = if (mCouponList[0].isNull) 1 else 0
                        repositoryManager.obtainRetrofitService(ProductService::class.java)
                            .lotteryCode(id,isFirst xor 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map {
                                it.result
                            }
                            .compose(RxLifecycleUtils.bindToLifecycle(this@LotteryHomeActivity))
                            .subscribe(object :
                                ProgressSubscriber<String>(activity, errorHandler) {
                                override fun onNext(t: String) {
                                    super.onNext(t)
                                    requestDetail(this@apply.id)
                                }
                            })
                    } else {
                        AppShareDialog.newInstance(false)
                            .show(supportFragmentManager, "Dialog_App_Share")
                    }
                }
            }
        }

        request()
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        // Refreshes the detail when the user returns from another screen. On the first resume
        // mDetail is still null, so the initial load comes only from request().
        mDetail?.apply {
            requestDetail(id)
        }
    }

    private var selectedIndex = 0

    /**
     * Marks only the tapped lottery as selected and loads its detail. selectedIndex is also read
     * by the countdown when it re-requests the detail.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedIndex = position
        mProductList.forEachIndexed { index, lottery ->
            lottery.selected = index == selectedIndex
            if (index == selectedIndex)
                requestDetail(lottery.id)
        }
        mProductAdapter.notifyDataSetChanged()
    }

    /**
     * Loads every lottery for the fixed type "1" and selects one before the UI sees the list.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .lotteryAll(mutableMapOf<String,Any>().apply {
                put("type","1")
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
            .map {
                // With no routed id, the remembered index is kept but reset to 0 if the list is
                // now shorter; for example, index 4 with 3 items becomes 0. With an id, if no item
                // matches, no item is selected and selectedIndex keeps its earlier value.
                if (selectId.isNullOrEmpty()) {
                    if (selectedIndex >= it.size) {
                        selectedIndex = 0
                    }
                    it.forEachIndexed { index, item ->
                        item.selected = index == selectedIndex
                    }
                } else {
                    it.forEachIndexed { index, item ->
                        item.selected = selectId == item.id
                        if (selectId == item.id)
                            selectedIndex = index
                    }
                }
                it
            }
            .subscribe(object : ErrorHandleSubscriber<List<Lottery>>(errorHandler) {
                override fun onNext(t: List<Lottery>) {
                    mProductList.clear()
                    mProductList.addAll(t)
                    mProductAdapter.notifyDataSetChanged()
                    // The detail is only requested when the list is non-empty.
                    if (mProductList.isNotEmpty())
                        requestDetail(mProductList[selectedIndex].id)
                }
            })
    }

    /**
     * Fetches one lottery's detail and renders it through updateUI. Both the first load and every
     * refresh pass through this method.
     */
    fun requestDetail(id: String) {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .lotteryDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
            .map {
                // Marks server codes as real, so they can be told apart from the placeholders that
                // updateUI inserts.
                it.codeList.forEach {
                    it.isNull = false
                }
                it
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<LotteryDetail>(activity, errorHandler) {

                override fun onNext(t: LotteryDetail) {
                    super.onNext(t)
                    updateUI(t)
                }

            })
    }

    private fun updateUI(detail: LotteryDetail){
        mDetail = detail
        GlideArms.with(activity)
            .load(detail.coverPic)
            .apply(
                RequestOptions()
                    .override(dp2px(220))
                    .transform(CenterCrop(), RoundedCorners(dp2px(16)))
            )
            .into(lottery_gift_image)
        lottery_gift_image.setOnClickListener {
            ARouter.getInstance()
                .build("/PAGE/prssoduct")
                .withString("KEY_ID",detail.protoId)
                .navigation()
        }
        lottery_gift_name.text = detail.name
        lottery_gift_price.text = "${getString(R.string.offer_price)}  ¥${removeZero(detail.price)}"
        // ORs the strike-through flag into the existing paint flags, so the other paint flags are
        // kept and the price shows crossed out.
        lottery_gift_price.paint.flags = lottery_gift_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        // time() treats endTimeSec as the number of seconds left.
        time(detail.endTimeSec)
        // The grid is hidden when the server sent no codes. In that case the padding below still
        // fills six placeholders.
        lottery_home_recycler_coupon.visibility = if (detail.codeList.size == 0) View.GONE else View.VISIBLE

        // Sorts codes by ascending type, so a type-0 code comes first and a type-1 code second.
        detail.codeList.sortWith { o1, o2 ->
            o1.type - o2.type
        }
        //抽奖码已满，无法分享
        if (detail.codeList.size == 6) {
            mCouponList.clear()
            mCouponList.addAll(detail.codeList)
            mCouponAdapter.notifyDataSetChanged()
            lottery_home_btn.text = getString(R.string.lottery_cord_reach_upper_limit)
            lottery_home_btn.isEnabled = false
            // Leaves the button disabled. A later detail that takes the path below re-enables it.
            return
        }
        // Inserts placeholders so slot 0 means the type-0 code and slot 1 the type-1 code. Sorted
        // types [1,2] become [placeholder,1,2]. Sorted types [0,2] become [0,placeholder,2].
        if(detail.codeList.size > 0 && detail.codeList[0].type != 0)
            detail.codeList.add(0, LotteryCode(isNull = true))
        if(detail.codeList.size > 1 && detail.codeList[1].type != 1)
            detail.codeList.add(1, LotteryCode(isNull = true))

        // Pads the list to six entries; [0,placeholder,2] gains three more placeholders. A
        // negative count repeats nothing, so a list longer than six stays as it is.
        repeat(6 - detail.codeList.size) {
            detail.codeList.add(LotteryCode(isNull = true))
        }
        mCouponList.clear()
        mCouponList.addAll(detail.codeList)
        mCouponAdapter.notifyDataSetChanged()

        // Chooses the button text in order: state 2 shows the result, an empty slot 0 offers the
        // free draw, an empty slot 1 asks to share, and otherwise it asks to invite friends.
        if(detail.state == 2)
            lottery_home_btn.text = getString(R.string.view_lottery_result)
        else if (mCouponList[0].isNull) {
            lottery_home_btn.text = getString(R.string.free_lottery)
        } else if (mCouponList[1].isNull) {
            lottery_home_btn.text = getString(R.string.share_now_draw_code_add_one1)
        } else {
            lottery_home_btn.text = getString(R.string.invite_friends_draw_code_add_one1)
        }
        lottery_home_btn.isEnabled = true

        //未读且类型不为2的抽奖码跳转展示页
        mCouponList.apply {
            // Each unread code whose type is not 2 opens its own code screen, so several unread
            // codes open several screens. This check runs on every updateUI, including the refresh
            // in onResume.
            forEach {
                if(it.isRead == 0 && it.type != 2){
                    ARouter.getInstance()
                        .build("/PAGE/lottery/code")
                        .withSerializable("KEY_OBJECT",it)
                        .navigation()
                }
            }
        }
    }

    /**
     * Opens the share dialog when a String event with this tag is posted.
     */
    @Subscriber(tag = "okwjerk")
    fun shareClick(str: String) {
        AppShareDialog.newInstance(false).show(supportFragmentManager, "Dialog_App_Share")
    }

    /**
     * Runs only once a detail is loaded. The nickname and avatar are URL-encoded as UTF-8 so they
     * can go into the share link's query string. Types 0 and 1 go to WeiXin with the type passed
     * on, 2 goes to QQ and 3 goes to QZone; any other type shares nothing.
     */
    @Subscriber(tag = "TAG_Share")
    fun shareClick(event: ShareEvent) {
        mDetail?.let {
            val mInfo = DataHelper.getDeviceData<UserInfo>(activity, "SP_UserInfo")
            val encNickName = URLEncoder.encode("${mInfo.nickName}", "UTF-8")
            val encAvatar = URLEncoder.encode("${mInfo.avatar}", "UTF-8")
            when (event.type) {
                0, 1 -> {
                    WeiXinHelper.shareToWeiXin(
                        activity, "${getString(R.string.free_lottery_share_title)}",
                        it.name,
                        "https://app-share.example/lottery_share?aId=${it.id}&inCode=${mInfo.inviteCode}&nickName=${encNickName}&avatar=${encAvatar}&userId=${mInfo.id}",
                        event.type, it.coverPic, "Other"
                    )
                }
                2 -> {
                    QQHelper.shareUrlToQQ(
                        activity,
                        "https://app-share.example/lottery_share?aId=${it.id}&inCode=${mInfo.inviteCode}&nickName=${encNickName}&avatar=${encAvatar}&userId=${mInfo.id}",
                        "${getString(R.string.free_lottery_share_title)}",
                        it.name,
                        it.coverPic
                    )
                }
                3 -> {
                    QQHelper.shareUrlToQZone(
                        activity,
                        "https://app-share.example/lottery_share?aId=${it.id}&inCode=${mInfo.inviteCode}&nickName=${encNickName}&avatar=${encAvatar}&userId=${mInfo.id}",
                        "${getString(R.string.free_lottery_share_title)}",
                        it.name,
                        it.coverPic
                    )
                }
            }

            // When slot 1 is empty after sharing, requests the type-1 code on the io thread. The
            // result and any error are ignored, and the detail is not reloaded here, so the screen
            // changes only at the next requestDetail, such as the one in onResume.
            if(mCouponList[1].isNull)
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .lotteryCode(it.id,1)
                    .subscribeOn(Schedulers.io()).subscribe({}, {})
        }
    }


    @SuppressLint("CheckResult", "SetTextI18n")
    private fun time(leftTime: Long) {
        closeCountDownTimer()
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Stops ticking once the countdown view is no longer available.
                if(lottery_home_countdown_time == null){
                    closeCountDownTimer()
                    return@subscribe
                }
                lottery_home_countdown_time.text = TimeUtils.formatTime1(max(leftTime - it, 0L) * 1000).toString()
                if (it > leftTime) {
                    closeCountDownTimer()
                    if (leftTime > 0)
                        // Reloads the detail of the lottery at selectedIndex, which is not
                        // necessarily the detail whose countdown has ended.
                        requestDetail(mProductList[selectedIndex].id)
                }
            }
    }

    /**
     * 关闭计时器
     */
    private fun closeCountDownTimer() {
        // Disposes the timer only if it is still active, then clears the handle so time() starts
        // from nothing.
        countDownTimer?.takeIf { !it.isDisposed}?.dispose()
        countDownTimer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval so it cannot tick after the activity is destroyed.
        closeCountDownTimer()
    }

}
