/*
 * Shows a product detail screen with a three-column grid of related items and a grid of pits,
 * where tapping an open pit opens a buy dialog for that pit. Dagger fills the two adapters and
 * pitList, and the presenter is asked for the detail and results in initData and again on each
 * later resume. The presenter answers through the contract callbacks updateDetail, wantResult,
 * hideLoading and gogo. Most onClick actions first look for a cached UserInfo and send the user to
 * login when none is stored. Event-bus subscribers close the screen when the product is deleted,
 * reload it after a purchase, and poll the order service for a blind-box result after payment.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.IntelligentCache
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.MoLiBuyInfo
import com.dralania.mokeng.app.data.entity.PitInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.lucky.MoLiBuyDialog
import com.dralania.mokeng.module.lucky.MoLiBuyDialog4
import com.dralania.mokeng.module.newversion.dialog.MoliStartBlindboxDialog
import com.dralania.mokeng.module.product.adapter.BountyPitAdapter
import com.dralania.mokeng.module.product.adapter.BountySkuAdapter
import com.dralania.mokeng.module.product.di.BountyMK3Contract
import com.dralania.mokeng.module.product.di.BountyMK3Presenter
import com.dralania.mokeng.module.product.di.DaggerBountyMK3Component
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.bounty_activity_mk3.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/product/bounty/mokeng3")
class BountyMK3Activity : MySupportActivity<BountyMK3Presenter>(), BountyMK3Contract.View {


    @Inject
    lateinit var skuAdapter: BountySkuAdapter

    /**
     * The pit click handler set up in updateDetail reads this list by the clicked adapter
     * position, and it reads the pit's state and id from it.
     */
    @Inject
    lateinit var pitList: MutableList<PitInfo>

    @Inject
    lateinit var pitAdapter: BountyPitAdapter

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        // Builds the component with this activity as the view and injects the three @Inject
        // fields.
        DaggerBountyMK3Component
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    /**
     * ARouter fills this from the "KEY_OBJECT" extra. A null value ends the screen in initData,
     * and each updateDetail replaces it with fresh data.
     */
    @Autowired(name = "KEY_OBJECT")
    @JvmField
    var mDetail: LuckDetail? = null

    override fun initData(savedInstanceState: Bundle?) {
        if (mDetail == null) {
            finish()//数据不正常，需要销毁界面
            return
        }
        // The presenter is the refresh listener. A pull-to-refresh is ended by finishRefresh in
        // updateDetail or by hideLoading.
        swipeRefresh.setOnRefreshListener(mPresenter)
        bounty_sku_recycler.layoutManager = GridLayoutManager(activity, 3)
        skuAdapter.bindToRecyclerView(bounty_sku_recycler)
        // Only LuckType items with a non-null relationId navigate. A null or other item shows an
        // error toast, and a null relationId does nothing.
        skuAdapter.setOnItemClickListener { _, _, position ->
            if (skuAdapter.getItem(position) == null || skuAdapter.getItem(position) !is LuckType) {
                showToast(this@BountyMK3Activity, R.string.date_error)
                return@setOnItemClickListener
            }
            (skuAdapter.getItem(position) as LuckType).relationId?.let {
                PageUtils.productJumpCheck(activity, it)
            }
        }
        // Both requests use the product id. onResume skips its first call, so this is the only
        // load when the screen opens.
        mDetail?.let {
            mPresenter?.init(it.product.id)
            mPresenter?.luckResult(it.product.id)
        }

    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.bounty_activity_mk3

    fun onClick(view: View) {
        when (view.id) {
            R.id.bounty_share -> {
                mDetail?.let {
                    // If no UserInfo is kept in the cache, the elvis `return
                    // LoginNavigationCallbackImpl.login()` leaves onClick at once. The same guard
                    // in the like, chat and record branches lets the action run only for a stored
                    // user.
                    cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                            ?: return LoginNavigationCallbackImpl.login()
                    mPresenter?.share(it)
                }
            }
            R.id.bounty_like -> {
                mDetail?.product?.id?.let {
                    cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                            ?: return LoginNavigationCallbackImpl.login()
                    mPresenter?.addWant(it)
                }
            }
            R.id.bounty_chat -> {
                cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                        ?: return LoginNavigationCallbackImpl.login()
                WeiXinHelper.customerService(activity)
            }
            R.id.bounty_bp -> {
                // No cache check is made here; the login handling is left to the navigation
                // callback passed to ARouter.
                ARouter.getInstance().build("/PAGE/product/bounty/backpack").navigation(activity, LoginNavigationCallbackImpl())
            }
            R.id.bounty_record -> {
                mDetail?.product?.id?.let {
                    cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                            ?: return LoginNavigationCallbackImpl.login()
                    ARouter.getInstance().build("/PAGE/product/bounty/mokeng3/record")
                            .withString("KEY_ID", it)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            R.id.bounty_recharge -> {
                // Channels starting with "promotion" get a confirmation dialog before the recharge
                // page opens. Any other channel, including a null one, navigates straight away.
                var channel = CommonUtils.getChannel(this)
                if (channel?.startsWith("promotion") == true) {
                    MessageDialog.Builder(activity).setMessage("模坑赏寄售金额将退回到钻石中").setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
                        }
                    }).show()
                } else {
                    ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
                }

            }
            R.id.bounty_buy -> {
                mDetail?.let {
                    // The price is formatted with removeZero. No pit id is passed here, unlike the
                    // pit click in updateDetail, which adds the chosen pit's id.
                    MoLiBuyDialog4.newInstance(it.product.id, it.product.name, it.product.diamondPrice.toString().removeZero())
                            .show(supportFragmentManager, MoLiBuyDialog::class.simpleName)
                }
            }
            // Both rule buttons open the same fixed web page.
            R.id.bounty_play_rules, R.id.bounty_king_rule -> ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://app.example/agreements/treeRule.html").navigation()
            R.id.header_left -> finish()
            R.id.moli_header_tools1 -> ARouter.getInstance().build("/PAGE/mine/diamond")
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
    }


    /**
     * Stores the detail first, so later clicks, resumes and pit taps use the newest data.
     */
    override fun updateDetail(detail: LuckDetail, fragment: Boolean) {

        this.mDetail = detail
        swipeRefresh?.finishRefresh()
        GlideArms.with(activity)
                .load(detail.product.coverPic)
                .apply(RequestOptions().override(260.dp2px())
                        .transform(CenterCrop(), RoundedCorners(32.dp2px())))
                .into(bounty_image)
        // The pit grid is set up only on the first call. Its column count is fixed then: childType
        // 1 gives 3 columns, and any other value, for example 2, gives 5. Later calls only refresh
        // it.
        if (zs_recycler.adapter == null) {
            zs_recycler.layoutManager = GridLayoutManager(activity, if (detail.product.childType != 1) 5 else 3)
            pitAdapter.bindToRecyclerView(zs_recycler)
            pitAdapter.setOnItemChildClickListener { _, _, position ->
                mDetail?.let { it1 ->
                    if (pitList[position].state != 0) return@setOnItemChildClickListener
                    MoLiBuyDialog4.newInstance(it1.product.id, it1.product.name, it1.product.diamondPrice.toString().removeZero(), pitList[position].id)
                            .show(supportFragmentManager, MoLiBuyDialog::class.simpleName)

                }

            }
        }
        // The refresh runs on every call, including the first call, right after binding.
        pitAdapter.notifyDataSetChanged()
        bounty_name.text = detail.product.name
        bounty_king_remark.text = "${detail.product.num}期参与用户"
        bounty_buy_text.text = "${detail.product.diamondPrice.toString().removeZero()}参与拼团"
        GlideArms.with(activity)
                .load(if (detail.product.isColl == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor)
                .into(bounty_like)
        bounty_user_money.text = detail.product.diamondPrice.toString().removeZero()
        // When kingUser is present, its avatar, nickname and remark are shown. Otherwise a default
        // avatar and placeholder texts fill the same views.
        detail.kingUser?.run {
            GlideArms.with(activity)
                    .load(avatar)
                    .apply(RequestOptions().override(57.dp2px())
                            .transform(CropCircleTransformation(activity)))
                    .into(bounty_king_avatar_big)
            bounty_king_name.text = nickName
            bounty_king_tips.text = remark
        } ?: run {
            GlideArms.with(activity)
                    .load(R.mipmap.ic_default_avatar)
                    .apply(RequestOptions().override(57.dp2px())
                            .transform(CropCircleTransformation(activity)))
                    .into(bounty_king_avatar_big)
            bounty_king_name.text = "暂未开奖"
            bounty_king_tips.text = "获得大奖用户"
        }
    }

    override fun getSupportFragmentManage(): FragmentManager {
        return supportFragmentManager
    }

    var show = false

    override fun onResume() {
        super.onResume()
        // The first resume follows initData, which has already loaded the data, so it only clears
        // the flag. Later resumes reload with the extra true argument and start the WebSocket
        // service.
        if (first) {
            first = false
            return
        }
        mDetail?.let {
            mPresenter?.init(it.product.id, true)
        }
        WebSocketService.startService(activity)
    }

    /**
     * Starts true and is cleared by the first onResume.
     */
    var first = true

    override fun hideLoading(complete: Boolean) {
        swipeRefresh?.let { hideLoading(it, complete) }
    }

    /**
     * A result of 1 shows the liked icon. Storing it in mDetail keeps the icon choice in
     * updateDetail consistent until the next reload.
     */
    override fun wantResult(result: Int) {
        GlideArms.with(activity)
                .load(if (result == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor)
                .into(bounty_like)
        mDetail?.product?.isColl = result
    }

    override fun killMyself() {
        // Calls the interface's own killMyself explicitly, then closes the activity.
        super<BountyMK3Contract.View>.killMyself()
        finish()
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    /**
     * 当前商品被删除时关闭界面
     */
    @Subscriber(tag = "TAG_Product_Delete")
    fun refreshEvent(id: String) {
        // A null detail or product gives a null id, which never equals the event's id, so the
        // screen stays open.
        if (id == mDetail?.product?.id) finish()
    }

    /**
     * Counts polls that returned no result for the current payment. It is reset to 0 when
     * payComplete is 1, and polling stops once it passes 7.
     */
    private var checkCount: Int = 0

    @Subscriber(tag = "TAG_BlindBox")
    fun getBuyCongratulation(event: BlindBoxEvent) {
        var s = this
        // 只由最上层的本界面实例处理
        for (current in AppManager.getAppManager().activityList.reversed()) {
            // The list is walked from newest to oldest, so the first BountyMK3Activity met is the
            // topmost one. Every other instance returns here.
            if (current is BountyMK3Activity) {
                if (current != s) return
                else break
            }
        }
        // payComplete 0 means there is nothing to check. A value of 1 starts a new round, and the
        // internal retry uses 10, which keeps the count.
        if (event.payComplete == 0) return
        repositoryManager?.run {
            if (event.payComplete == 1) checkCount = 0
            // Example: the first request runs at count 0 with no delay. Each empty reply raises
            // the count and retries after 300 ms, until count 8 stops the round. That makes at
            // most eight requests per payment.
            if (checkCount > 7) return
            obtainRetrofitService(OrderService::class.java)
                    .orderMoliUnread()
                    .delay(if (checkCount > 0) 300L else 0L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter {
                        // 结果尚未生成时重新查询
                        return@filter it.result?.let { true } ?: run {
                            // Raising the count before re-entering makes the next request wait 300
                            // ms. Returning false drops this emission, so onNext is never reached
                            // for an empty reply.
                            checkCount++
                            getBuyCongratulation(BlindBoxEvent(10))
                            false
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        return@map it.result
                    }
                    .subscribe(object : ErrorHandleSubscriber<MoLiRewardResult>(errorHandler) {
                        override fun onNext(result: MoLiRewardResult) {
                            // A result with an empty list opens nothing.
                            if (result.list.isEmpty()) return
                            ARouter.getInstance().build("/PAGE/product/bounty/result")
                                    .withObject("KEY_OBJECT", result).navigation(activity, LoginNavigationCallbackImpl())
                        }
                    })
        }


    }

    @Subscriber(tag = "nibitree")
    fun getBuyCongratulation(event: String) {
        // Reloads the detail and the results for the current product, then confirms the purchase
        // with a toast. Without a detail, only the toast appears.
        mDetail?.let {
            mPresenter?.init(it.product.id, true)
            mPresenter?.luckResult(it.product.id)
        }
        showToast(this@BountyMK3Activity, "购买成功")
    }

    override fun gogo() {
        mDetail?.let {
            // Builds the purchase info from the detail's cover, diamond flag, prices and free
            // flag, then shows the start dialog. Nothing happens when mDetail is null.
            MoliStartBlindboxDialog.newInstance(MoLiBuyInfo(it.coverPic, it.isDiamond, it.diamondPrice, it.presentPrice, it.isFree)).show(supportFragmentManager, MoliStartBlindboxDialog::class.simpleName)
        }
    }
}
