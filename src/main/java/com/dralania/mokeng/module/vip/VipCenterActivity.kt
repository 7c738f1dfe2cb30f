/*
 * Shows a VIP center screen. On every resume it fires three independent Rx requests: member
 * status, a banner list and the first page of proto items. Each request runs on the io scheduler,
 * is delivered on the main thread, is bound to the activity lifecycle and is unwrapped to its
 * `result`. The responses fill mVipInfo, mBannerInfos and mList, which the pay button, banner
 * clicks and list clicks read later. When the server's superVip differs from the cached user
 * profile, a fourth request refreshes that profile through saveToken.
 */
package com.dralania.mokeng.module.vip

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.VipInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.LocalImageLoader
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.module.newversion.adapter.VipProtoAdapter
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.utils.ViewItemBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.vip_center_activity.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 *@title ：VIP中心
 */
@Route(path = "/PAGE/vip/center")
class VipCenterActivity : MySupportActivity<IPresenter>(), OnBannerListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Stays null until the first vipInfo response arrives, and the pay click checks it before
     * opening the pay dialog.
     */
    private var mVipInfo: VipInfo? = null
    /**
     * Holds banners in the same order as the images handed to the banner, so OnBannerClick can
     * index it by the clicked position.
     */
    private val mBannerInfos: MutableList<BannerInfo> by lazy { mutableListOf<BannerInfo>() }
    /**
     * Shared by reference with mAdapter, so it is refilled in place rather than replaced, and the
     * adapter sees the new items after notifyDataSetChanged.
     */
    private val mList: MutableList<ProtoInfo> by lazy { mutableListOf<ProtoInfo>() }
    private val mAdapter: VipProtoAdapter by lazy { VipProtoAdapter(mList) }

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        header_title.text = getString(R.string.black_card_center)
        header_right.setOnClickListener { ARouter.getInstance().build("/PAGE/deposit/center").navigation() }

        // If no VIP info has arrived, a tap shows a toast and reruns all requests instead of
        // opening the dialog; otherwise the dialog gets the fetched vipPrice.
        vip_center_pay.setOnClickListener {
            if (null == mVipInfo) {
                showToast(this, "尚未获取到相关信息，请重试")
                request()
            } else VipPayDialog.newInstance(mVipInfo!!.vipPrice).show(supportFragmentManager, "Dialog_Vip_Pay")
        }
        // The banner waits 4000 ms between pages and reports clicks to this activity's
        // OnBannerClick.
        banner.apply {
            setDelayTime(4000)
            setOnBannerListener(this@VipCenterActivity)
            setIndicatorGravity(6)
            setBannerStyle(1)

        }
        vip_center_proto_recycler.run {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            addItemDecoration(HorizontalSpacingItemDecoration(dp2px(14), true))
        }
        // Binding happens after the layout manager and spacing decoration are set on the recycler,
        // and the activity then becomes the item click listener.
        mAdapter.bindToRecyclerView(vip_center_proto_recycler)
        mAdapter.onItemClickListener = this@VipCenterActivity
    }

    /**
     * Because the requests run here rather than in initData, every return to the screen reloads
     * status, banners and protos.
     */
    override fun onResume() {
        super.onResume()
        request()
    }

    /**
     * The three requests are not chained, so their responses can arrive in any order, and each one
     * updates only its own section.
     */
    fun request() {

        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .vipInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .map { it.result }
            .subscribe(object : ErrorHandleSubscriber<VipInfo>(errorHandler) {
                override fun onNext(t: VipInfo) {
                    // If no profile is cached, superVip falls back to 0 and no refresh happens,
                    // because the check also needs userInfo to be non-null.
                    val userInfo = DataHelper.getDeviceData(application, "SP_UserInfo") as UserInfo?
                    val superVip = userInfo?.superVip ?: 0
                    // Example: a cached superVip of 0 and a server value of 1 trigger
                    // updateUserInfo with the cached id, while equal values skip the refresh.
                    if (t.superVip != superVip && null != userInfo) {
                        updateUserInfo(userInfo.id)
                    }
                    mVipInfo = t
                    // A superVip of 0 shows the default card with the price; any other value shows
                    // the user card with name, end time and avatar.
                    vip_center_card_default.visibility = if (t.superVip == 0) View.VISIBLE else View.GONE
                    vip_center_card_user_layout.visibility = if (t.superVip == 0) View.GONE else View.VISIBLE

                    if (t.superVip == 0) {
                        vip_center_card_price_tip.text = "¥"
                        vip_center_card_price.text = "${t.vipPrice.removeZero()}"
                        vip_center_pay.text = getString(R.string.get_now)
                    } else {
                        vip_center_pay.text = getString(R.string.renewa)
                    }
                    vip_center_card_user_name.text = t.nickName
                    vip_center_card_user_overtime.text = t.superVipEndTime
                    // The avatar is loaded at 50dp, center-cropped with 8dp rounded corners, and
                    // uses the default profile image both while loading and on error.
                    GlideArms.with(this@VipCenterActivity.activity)
                        .load(t.avatar)
                        .apply(
                            RequestOptions()
                                .placeholder(R.mipmap.mine_profile_photo_default)
                                .error(R.mipmap.mine_profile_photo_default)
                                .override(dp2px(50))
                                .transform(CenterCrop(), RoundedCorners(dp2px(8)))
                        )
                        .into(vip_center_card_user_avatar)
                }

            })
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .bannerList(2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .map { it.result }
            .subscribe(object : ErrorHandleSubscriber<List<BannerInfo>>(errorHandler) {
                // Clearing and refilling mBannerInfos before building the images keeps banner
                // click positions aligned with the new list.
                override fun onNext(bannerList: List<BannerInfo>) {
                    with(mBannerInfos) {
                        clear()
                        addAll(bannerList)
                    }
                    val images = mutableListOf<ViewItemBean>()
                    mBannerInfos.forEach {
                        images.add(ViewItemBean(it.imgUrl))
                    }
                    banner.apply {
                        setImages(images).setImageLoader(LocalImageLoader()).start()
                    }
                    // The whole banner section is hidden when the server returns no banners.
                    bannerLayout.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
                }
            })
        // Only page 1 with 10 items is requested, and no further pages are loaded on this screen.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .vipProtoList(mutableMapOf<String, Any>().apply {
                put("pageNumber", 1)
                put("pageSize", 10)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .map { it.result }
            .subscribe(object : ErrorHandleSubscriber<List<ProtoInfo>>(errorHandler) {
                override fun onNext(protoList: List<ProtoInfo>) {
                    with(mList) {
                        clear()
                        addAll(protoList)
                    }
                    mAdapter.notifyDataSetChanged()
                    // The proto tips label is shown only when at least one item came back.
                    vip_center_proto_tips.visibility = if (mList.isEmpty()) View.GONE else View.VISIBLE
                }
            })
    }

    /**
     * Fetches the current profile and stores it with saveToken, so the cached superVip matches the
     * server on the next comparison.
     */
    private fun updateUserInfo(id: String) {
        repositoryManager.obtainRetrofitService(UserService::class.java)
            .getUserInfo(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this@VipCenterActivity))
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(errorHandler) {

                override fun onNext(t: UserInfo) {
                    this@VipCenterActivity.saveToken(t)
                }
            })
    }

    override fun OnBannerClick(position: Int) {
        // This guard avoids indexing an empty list when the banner is clicked before any banner
        // data has loaded.
        if (mBannerInfos.size == 0) return
        val bannerInfo = mBannerInfos[position]
        PageUtils.jumpRouter(activity, bannerInfo.type, bannerInfo.content)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Opens the detail route for the tapped item, passing its id under KEY_ID.
        ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", mList[position].id).navigation()
    }

    /**
     * Supplies the layout resource id for this activity's content.
     */
    override fun initView(savedInstanceState: Bundle?) = R.layout.vip_center_activity
}
