/*
 * Drives an order confirmation screen: it loads deposit visibility, balance data, addresses and
 * coupon amounts, recalculates shipping and coupons when the address changes, then creates the
 * order and starts Alipay or WeChat payment. Order type 2 orders go through a robot check page
 * first. The stored map, pay type and order type are replayed when a successful RobotCheckEvent
 * arrives. The created order is kept in orderInfo, which the pay callback and the result
 * navigation read to choose the next page. Each Rx chain is bound to the view's lifecycle. Most of
 * them show progress through ProgressSubscriber.
 */
package com.dralania.mokeng.module.newversion.di

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.EventOrderCreate
import com.dralania.mokeng.app.event.RobotCheckEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.SearchPoint
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.Observable
import io.reactivex.functions.Function

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * Presenter that also acts as the OnPayListener for both payment entries, so payment results come
 * back into onPayResult on this instance.
 */
@ActivityScope
class OperateOrderPresenter @Inject constructor(model: OperateOrderContract.Model, rootView: OperateOrderContract.View)
    : BasePresenter<OperateOrderContract.Model, OperateOrderContract.View>(model, rootView), OnPayListener {

    @Inject
    lateinit var cache: Cache<String, Any>
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager

    private val mAliPayEntry by lazy { AliPayEntry.getInstance() }
    private val mWeChatPayEntry by lazy { WeChatPayEntry.getInstance() }

    /**
     * Set by requestMerge and read by updateAddress, so the coupon display can only be computed
     * once both this and couponAmount are known.
     */
    private var userInfo: UserInfo? = null
    private var couponAmount: CouponAmount? = null
    private var orderPayType = 0// 订单支付类型 0：支付宝  1：微信
    private var orderType = 0// 0:普通   2：转让   7：拍卖
    /**
     * The last order returned by makeOrder, with its type overwritten by the requested order type.
     * onPayResult and jumpToPayResult read it.
     */
    private var orderInfo: OrderReturn? = null
    /**
     * Pending order parameters kept only while a type 2 order waits for the robot check.
     * robotEvent replays them.
     */
    private var orderMap: Map<String, Any>? = null


    /**
     * Fires the four requests at once and handles each result by its runtime type, because merge
     * delivers them in whatever order they complete.
     */
    fun requestMerge(buyCount: String,pId: String, skuId: String,fromAuction: Boolean = false, orderId: String? = null) {
        // Cleared first so values from an earlier call cannot trigger updateCouponMoney before the
        // new responses arrive.
        userInfo = null
        couponAmount = null
        // The second argument is 1 for auction flows and 0 otherwise.
        val orderDepositVisible = mModel.orderDepositVisible(pId,if(fromAuction) 1 else 0)
        val money = mModel.getMoney()
        val addressList = mModel.addressList()
        // This local shadows the field, which is why the subscriber below writes through
        // this@OperateOrderPresenter.
        val couponAmount = if(fromAuction) {mModel.auctionCoupon(orderId ?: "")} else {
            mModel.couponAmount(linkedMapOf<String, Any>().apply {
                this["buyCounts"] = buyCount
                this["pId"] = pId
                this["skuId"] = skuId
            })
        }
        //合并多个请求
        Observable.merge(orderDepositVisible, money, addressList, couponAmount)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<Any>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(t: Any) {
                        super.onNext(t)
                        when (t) {
                            is UserInfo -> userInfo = t
                            is CouponAmount -> this@OperateOrderPresenter.couponAmount = t
                            is Int -> mRootView.updateDeposit(t)
                            is List<*> -> {
                                // Picks the address with isDefault == 1. Since forEach keeps
                                // overwriting, the last such entry wins. With no default the first
                                // entry is used, and an empty list passes null to the view.
                                val addressList = t as MutableList<AddressInfo>
                                var addressInfo: AddressInfo? = null
                                if(addressList.isNotEmpty()){
                                    addressList.forEach {
                                        if (it.isDefault == 1) addressInfo = it
                                    }
                                    if(addressInfo == null)addressInfo = addressList[0]
                                }
                                mRootView.updateAddress(addressInfo)
                            }
                        }
                        // Runs after every emission, so the coupon money updates as soon as
                        // whichever of UserInfo or CouponAmount arrives second. It updates again
                        // on any later emission while both are set.
                        if(userInfo!= null && this@OperateOrderPresenter.couponAmount!=null){
                            mRootView.updateCouponMoney(userInfo!!,this@OperateOrderPresenter.couponAmount!!)
                        }
                    }
                })
    }

    /**
     * Fetches the shipping cost for the chosen address and only then re-requests the coupon
     * amount. The view sees the express result before the coupon update.
     */
    fun updateAddress(pId: String,addressId: String,skuId: String, buyCount: String) {
        mModel.expressMoney(linkedMapOf<String, Any>().apply {
            this["pId"] = pId
            this["addressId"] = addressId
        }).flatMap(object : Function<Express, Observable<Any>> {
            override fun apply(t: Express): Observable<Any> {
                mRootView.updateExpress(t)
                return mModel.couponAmount(linkedMapOf<String, Any>().apply {
                    this["buyCounts"] = buyCount
                    this["pId"] = pId
                    this["skuId"] = skuId
                })
            }
        }).compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<Any>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(t: Any) {
                        super.onNext(t)
                        // The flatMap only ever emits the coupon response, so the cast relies on
                        // couponAmount's model returning CouponAmount.
                        couponAmount = t as CouponAmount
                        // This expects requestMerge to have already delivered UserInfo. If it has
                        // not, the view is left for the merge to update once UserInfo arrives.
                        userInfo?.let { mRootView.updateCouponMoney(it,couponAmount!!,true) }
                    }
                })
    }

    /**
     * Checks whether the given address still exists on the server by matching ids. If it is gone,
     * or the list is empty, the view's address is cleared with null. Errors are swallowed
     * silently.
     */
    fun checkAddress(address: AddressInfo) {
        mModel.addressList().compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(mErrorHandler) {
                        override fun onError(t: Throwable) {}
                        override fun onNext(t: List<AddressInfo>) {
                            for(i in t){
                                if(i.id == address.id)return
                            }
                            mRootView.updateAddress(null)
                        }
                    })
    }

    /**
     * Entry point for placing an order. For type 2 it only saves the arguments and opens the robot
     * check page, and the order is created later in robotEvent. Every other type is created
     * immediately.
     */
    fun createOrder(map: Map<String, Any>,payType: Int,type: Int) {
        // Reset on every call so a pending transfer from an earlier attempt is not replayed by a
        // later robot event.
        orderMap = null
        if(type == 2){
            orderMap = map
            orderPayType = payType
            orderType = type
            ARouter.getInstance().build("/PAGE/shumei").navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
            return
        }
        makeOrder(map, payType,type)
    }

    private fun makeOrder(map: Map<String, Any>,payType: Int,type: Int){
        WeChatPayEntry.getInstance().notifyResult(-9876,"")
        // Chooses the create request by order type: 2 uses the transfer call, 7 the auction call,
        // and anything else the normal call.
        val orderAdd = when(type){
            2 -> mModel.orderTransferAdd(map)
            7 -> mModel.auctionOrder(map)
            else -> mModel.orderAdd(map)
        }
        // Only pay types 0 and 1 subscribe to orderAdd. For any other value no request chain is
        // subscribed.
        when(payType){
            0 -> {//支付宝
                // The filter does the per-order bookkeeping: it logs the buy event and stores
                // orderInfo. When goPay is 0 the order needs no external payment, so it shows
                // success, jumps to the result page and stops the chain before a sign request is
                // made.
                orderAdd.filter {
                    SearchPoint.buyEvent(EventOrderCreate(it.id))
                    orderInfo = it
                    orderInfo!!.type = type
                    if(it.goPay == 0){
                        mAppManager.topActivity?.getString(R.string.pay_success)?.let { message ->
                            mRootView.showMessage(message)
                        }
                        jumpToPayResult("balancepay")
                        return@filter false
                    }
                    return@filter true
                }.flatMap { mModel.aliPaySign(it.id) }
                        .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ProgressSubscriber<String>(mAppManager.topActivity, mErrorHandler) {
                            override fun onNext(t: String) {
                                super.onNext(t)
                                // The signed string from the server becomes the Alipay model. This
                                // presenter registers as listener before pay() so the result
                                // reaches onPayResult.
                                mAliPayEntry.model = t
                                mAliPayEntry.registerListener(this@OperateOrderPresenter)
                                mAliPayEntry.setActivity(mAppManager.topActivity)
                                mAliPayEntry.pay()
                            }
                        })
            }
            1 -> {//微信支付
                // Same bookkeeping and goPay == 0 shortcut as the Alipay branch, followed by the
                // WeChat signing request.
                orderAdd.filter {
                    SearchPoint.buyEvent(EventOrderCreate(it.id))
                    orderInfo = it
                    orderInfo!!.type = type
                    if(it.goPay == 0){
                        mAppManager.topActivity?.getString(R.string.pay_success)?.let { message ->
                            mRootView.showMessage(message)
                        }
                        jumpToPayResult("balancepay")
                        return@filter false
                    }
                    return@filter true
                }.flatMap { mModel.wePaySign(it.id) }
                        .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ProgressSubscriber<WeChatPayModel>(mAppManager.topActivity, mErrorHandler) {
                            override fun onNext(weChatPayModel: WeChatPayModel) {
                                super.onNext(weChatPayModel)
                                mWeChatPayEntry.model = weChatPayModel
                                mWeChatPayEntry.registerListener(this@OperateOrderPresenter)
                                mWeChatPayEntry.setActivity(mAppManager.topActivity)
                                mWeChatPayEntry.pay()
                            }
                        })
            }
        }
    }

    override fun onPayResult(type: Int, errCode: Int, result: String) {//type: 微信：1 支付宝：0 result：返回信息
        // Both listeners are unregistered first, whichever channel reported, so a later callback
        // from either entry is not delivered here.
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        if (type == 1) {//微信支付
            // WeChat reports success as errCode 0. Any other code shows the failure message and
            // opens the order detail page for the created order. The screen closes only when
            // orderInfo is set.
            if (errCode != 0) {
                mAppManager.topActivity?.getString(R.string.wechat_pay_failed)?.let {
                    mRootView?.showMessage(it)
                }
                orderInfo?.let {
                    val postcard = ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID",orderInfo!!.id)
                    postcard.navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
                    mRootView?.killMyself()
                }
            } else {
                jumpToPayResult("wechatpay")
                mAppManager.topActivity?.getString(R.string.wechat_pay_success)?.let {
                    mRootView?.showMessage(it)
                }
            }
        }else if (type == 0){
            // Alipay reports success as errCode 9000. Any other code takes the same failure path
            // as WeChat.
            if(errCode == 9000){//支付成功
                jumpToPayResult("alipay")
                mAppManager.topActivity?.getString(R.string.ali_pay_success)?.let {
                    mRootView?.showMessage(it)
                }
            }else{
                mAppManager.topActivity?.getString(R.string.ali_pay_failed)?.let {
                    mRootView?.showMessage(it)
                }
                orderInfo?.let {
                    val postcard = ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID",orderInfo!!.id)
                    postcard.navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
                    mRootView?.killMyself()
                }
            }
        }
    }

    /**
     * Chooses the page shown after a successful or balance payment from orderInfo, then always
     * closes this screen.
     */
    private fun jumpToPayResult(payType: String? = null){
        val info = orderInfo
        if (info != null) {
            // Example: type 0 with buyCounts 3 opens the result page without an order id and
            // triggers productShare.
            if(info.type == 0 && info.buyCounts > 1) {//普通订单购买数量大于1
                val postcard = ARouter.getInstance().build("/PAGE/prssoduct/operate/result")
                postcard.navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
                mRootView?.productShare()
            }else if(info.orderType == 50){
                if(orderInfo?.buyCounts?:2 > 1){
                    val postcard = ARouter.getInstance().build("/PAGE/prssoduct/operate/result")
                    postcard.navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
                }else{
                    val postcard = ARouter.getInstance().build("/PAGE/ticket").withString("KEY_ID",orderInfo?.id)
                    postcard.navigation()
                }
            } else {
                val postcard = ARouter.getInstance().build("/PAGE/prssoduct/operate/result")
                // Example: orderType 30 with baseOrderId null falls back to the order's own id.
                // Other order types always pass their own id.
                val baseOrderId = if (info.orderType == 30) info.baseOrderId?: info.id else info.id//类型30的订单传父订单ID
                postcard.withString("KEY_ID",baseOrderId).navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
                mRootView?.productShare()
            }
        } else {
            // Without a recorded order the result page opens with no id.
            val postcard = ARouter.getInstance().build("/PAGE/prssoduct/operate/result")
            postcard.navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
            mRootView?.productShare()
        }
        mRootView?.killMyself()
    }

    @Subscriber
    fun robotEvent(robot: RobotCheckEvent) {
        if(robot.success){
            orderMap?.let {
                // Replays the order with the pay type and order type saved by createOrder, so
                // those must have been stored before the check page was opened.
                makeOrder(orderMap!!,orderPayType,orderType)
            }
        }
    }

}
