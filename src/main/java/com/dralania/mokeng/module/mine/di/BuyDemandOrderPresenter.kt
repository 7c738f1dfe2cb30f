/*
 * Runs the checkout screen for a demand purchase. It loads the balance, the address list and the
 * coupon amount in one merged request, then submits the order and starts Alipay or WeChat payment.
 * requestMerge fills userInfo and couponAmount, and the view sees them only when both are present.
 * createOrder stores orderInfo, which jumpToPayResult later reads to choose where to go. The
 * presenter registers itself as OnPayListener on the pay entry, and onPayResult unregisters it
 * from both entries. Each success path ends in jumpToPayResult, which posts a refresh event and
 * closes the view.
 */
package com.dralania.mokeng.module.mine.di

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.EventOrderCreate
import com.dralania.mokeng.app.event.newversion.BuyDemandRefreshEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.SearchPoint
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import io.reactivex.Observable
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import javax.inject.Inject

@ActivityScope
class BuyDemandOrderPresenter @Inject constructor(model: BuyDemandOrderContract.Model, rootView: BuyDemandOrderContract.View)
    : BasePresenter<BuyDemandOrderContract.Model, BuyDemandOrderContract.View>(model, rootView) ,OnPayListener{
    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var cache: Cache<String, Any>

    /**
     * Balance from getMoney. It is cleared at the start of each requestMerge so that a value from
     * an earlier call cannot be paired with a new coupon result.
     */
    private var userInfo: UserInfo? = null

    private var couponAmount: CouponAmount? = null

    /**
     * Order returned by the last submit, with its type replaced by createOrder's type argument. It
     * stays null until then, and jumpToPayResult treats null as the plain result page.
     */
    private var orderInfo: OrderReturn? = null

    /**
     * Both entries are created on first use and reused for later payments, so each registration in
     * createOrder is undone in onPayResult.
     */
    private val mAliPayEntry: AliPayEntry by lazy {
        AliPayEntry()
    }
    private val mWeChatPayEntry: WeChatPayEntry by lazy {
        WeChatPayEntry()
    }

    /**
     * 多接口合并请求方法
     */
    fun requestMerge(orderId:String) {
        // Resetting both here makes the check at the end of onNext fire only after this call's own
        // responses have arrived.
        userInfo = null
        couponAmount = null
        val money = mModel.getMoney()
        val source = mModel.addressList()
        val hashMap = LinkedHashMap<String, Any>()
        hashMap["orderId"] = orderId
        val amount = mModel.couponAmount(hashMap)
        // merge emits the three responses in whatever order they arrive, so onNext branches on
        // each item's runtime type rather than on its position.
        Observable.merge(
                money, source, amount
        ).compose(RxLifecycleUtils.bindToLifecycle(mRootView)).subscribe(object : ProgressSubscriber<Any>(mAppManager.topActivity, mErrorHandler) {
            override fun onNext(t: Any) {
                super.onNext(t)
                if (t is UserInfo) {
                    //金额
                    userInfo = t
                } else if (t is CouponAmount) {
                    //优惠卷可用数量
                    couponAmount = t as CouponAmount
                } else if (t is List<*>) {
                    //地址
                    var info: AddressInfo? = null
                    // The chosen address is the last entry with isDefault == 1, or the first entry
                    // if none is marked. For example, [A(0), B(1)] gives B and [A(0), C(0)] gives
                    // A. An empty list leaves info null, and the view gets that as no address.
                    if (t.isNotEmpty()) {
                        t.forEach {
                            it as AddressInfo
                            //获取默认地址
                            if (it.isDefault == 1) {
                                info = it
                            }
                        }
                        if (info == null)
                            info = t[0] as AddressInfo
                    }
                    mRootView.updateAddress(info)
                }
                // This check runs after every item. Once both values are set, an address list
                // arriving later sends the same balance and coupon pair again.
                if (userInfo != null && couponAmount != null) {
                    mRootView.updateCouponMoney(userInfo!!, couponAmount!!)
                }
            }
        })
    }

    /**
     * 判断当前地址是否还在列表内，不在则重置当前选中地址
     */
    fun checkAddress(address: AddressInfo) {
        // Loads the list again and clears the selection only when no entry has the same id as the
        // given address.
        mModel.addressList()
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(mErrorHandler) {
                    override fun onNext(listBaseResponse: List<AddressInfo>) {
                        for ( address1 in listBaseResponse){
                            if (address1.id == address.id)
                                // This return leaves only onNext, so a match skips the reset
                                // below.
                                return
                        }
                        mRootView.updateAddress(null)
                    }

                    // The empty override keeps the current address when the request fails and does
                    // not pass the error on.
                    override fun onError(t: Throwable) {

                    }
                })
    }

    /**
     * 创建订单并发起支付
     */
    fun createOrder(map: Map<String, Any>, payType:Int, type:Int){
        WeChatPayEntry.getInstance().notifyResult(-9876, "")
        // payType 0 pays with Alipay and 1 with WeChat. Any other value submits nothing.
        when(payType){
            0 -> {
                //支付宝支付
                mModel.buyDemandOrderSubmit(map)
                        .filter {
                            SearchPoint.buyEvent(EventOrderCreate(it.id)) //追踪埋点
                            orderInfo = it
                            // The caller's type replaces the server's. jumpToPayResult combines it
                            // with buyCounts to choose the result page.
                            orderInfo!!.type = type
                            if (it.goPay == 0) {
                                //无需支付
                                mAppManager.topActivity?.getString(
                                        R.string.pay_success
                                ) ?.let {
                                    mRootView.showMessage(it)
                                }
                                jumpToPayResult("balancepay")
                                false
                            } else{
                                true
                            }
                        }
                        .flatMap {
                            // Signs the created order by its id. The returned string becomes the
                            // Alipay payment model.
                            mModel.aliPaySign(it.id)
                        }
                        .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ProgressSubscriber<String>(mAppManager.topActivity, mErrorHandler) {
                            override fun onNext(t: String) {
                                super.onNext(t)
                                mAliPayEntry.setModel(t)
                                // Registering this presenter makes the payment result come back
                                // through onPayResult.
                                mAliPayEntry.registerListener(this@BuyDemandOrderPresenter)
                                mAliPayEntry.setActivity(mAppManager.topActivity)
                                mAliPayEntry.pay()
                            }
                        })
            }
            // Same as the Alipay branch, except that it signs with wePaySign and pays with a
            // WeChatPayModel.
            1 -> {
                //微信支付
                mModel.buyDemandOrderSubmit(map)
                        .filter {
                            SearchPoint.buyEvent(EventOrderCreate(it.id)) //追踪埋点
                            orderInfo = it
                            orderInfo!!.type = type
                            if (it.goPay == 0) {
                                //无需支付
                                mAppManager.topActivity?.getString(
                                        R.string.pay_success
                                ) ?.let {
                                    mRootView.showMessage(it)
                                }
                                jumpToPayResult("balancepay")
                                false
                            } else{
                                true
                            }
                        }
                        .flatMap {
                            mModel.wePaySign(it.id)
                        }
                        .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ProgressSubscriber<WeChatPayModel>(mAppManager.topActivity, mErrorHandler) {
                            override fun onNext(t: WeChatPayModel) {
                                super.onNext(t)
                                mWeChatPayEntry.setModel(t)
                                mWeChatPayEntry.registerListener(this@BuyDemandOrderPresenter)
                                mWeChatPayEntry.setActivity(mAppManager.topActivity)
                                mWeChatPayEntry.pay()
                            }
                        })
            }
        }

    }

    /**
     * For type 1 (WeChat), errCode 0 means success. For type 0 (Alipay), only 9000 means success.
     * Any other code shows the failure message and leaves the screen open.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String) {
        // Both entries are unregistered whichever one reported, so the next payment has to
        // register again. Reading a lazy entry here also creates it if it was never used.
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        when (type) {
            1 -> {
                val mAppManager = mAppManager
                val mRootView = mRootView
                if (errCode != 0) {
                    //哦！支付失败
                    mAppManager.topActivity?.getString(
                            R.string.wechat_pay_failed
                    ) ?.let {
                        mRootView?.showMessage(it)
                    }
                } else {
                    //哇！ 支付成功
                    jumpToPayResult("wechatpay")
                    // The message is shown after navigation has been started.
                    mAppManager.topActivity?.getString(
                            R.string.wechat_pay_success
                    ) ?.let {
                        mRootView?.showMessage(it)
                    }
                }
            }
            0 -> {
                val mAppManager = mAppManager
                val mRootView = mRootView
                if (errCode == 9000) {
                    //哇！ 支付成功
                    jumpToPayResult("alipay")
                    mAppManager.topActivity?.getString(R.string.ali_pay_success
                    ) ?.let {
                        mRootView?.showMessage(it)
                    }
                } else {
                    //哦！支付失败
                    mAppManager.topActivity?.getString(R.string.ali_pay_failed) ?.let {
                        mRootView?.showMessage(it)
                    }
                }
            }
        }
    }

    /**
     * 跳转到支付结果页面
     */
    private fun jumpToPayResult(payType: String? = null){
        // && binds tighter than ||, so this branch is taken when orderInfo is null, or when type
        // is 0 and buyCounts is above 1. For example, type 0 with buyCounts 3 opens the result
        // page with no id and calls productShare.
        if (orderInfo == null || orderInfo!!.type == 0 && orderInfo!!.buyCounts > 1) {
            ARouter.getInstance()
                    .build("/PAGE/prssoduct/operate/result")
                    .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
            mRootView?.productShare()
        }else if (orderInfo?.orderType == 50){
            // A missing buyCounts counts as 2 and so takes the multi-copy path.
            if ((orderInfo?.buyCounts?:2) > 1) {
                ARouter.getInstance()
                        .build("/PAGE/prssoduct/operate/result")
                        .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
            } else {
                ARouter.getInstance()
                        .build("/PAGE/ticket")
                        .withString(
                                "KEY_ID",
                                orderInfo?.id
                        )
                        .navigation()
            }
        }else{
            // All other orders open the result page with an id. orderType 30 prefers baseOrderId
            // and falls back to id. For example, with baseOrderId "B1" and id "X" it passes "B1".
            ARouter.getInstance()
                    .build("/PAGE/prssoduct/operate/result")
                .withString(
                        "KEY_ID",
                        if (orderInfo?.orderType == 30) orderInfo?.baseOrderId?:orderInfo?.id else orderInfo?.id
                )
                .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
            mRootView?.productShare()
        }
        // Every branch above ends here: a BuyDemandRefreshEvent is posted and the view is closed.
        EventBus.getDefault().post(BuyDemandRefreshEvent())
        mRootView?.killMyself()
    }
}
