/*
 * Drives a screen that pays for an order, either from balance or through Alipay or WeChat.
 * requestMerge fires several model requests at once and sorts the results by runtime type into
 * deposit, address, and the userInfo/couponAmount pair. updateAddress re-prices express and coupon
 * for a chosen address. createOrder stores the returned order in orderInfo and hands it either
 * straight to the result page or to a pay entry, whose callback onPayResult routes to the result
 * page or the order detail. userInfo, couponAmount, orderInfo and mBusiness are shared state, so
 * requestMerge and createOrder are expected to run before the methods that read what they stored.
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
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.Observable

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Implements OnPayListener so both pay entries can report back through onPayResult once this
 * presenter registers itself on them.
 */
@ActivityScope
class OperateBalancePresenter @Inject
constructor(model: OperateBalanceContract.Model, rootView: OperateBalanceContract.View) :
    BasePresenter<OperateBalanceContract.Model, OperateBalanceContract.View>(model, rootView), OnPayListener {

    // userInfo and couponAmount must both be non-null before the view's coupon money can be shown;
    // requestMerge clears them at the start of each load.
    var userInfo : UserInfo?=null
    var couponAmount : CouponAmount?=null
    @Inject
    lateinit var cache: Cache<String, Any>
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    // Set inside createOrder's filter and read later by onPayResult and jumpToPayResult to pass
    // the order id along.
    var orderInfo: OrderReturn? = null
    // Created lazily, one per presenter, while the WeChat entry below comes from getInstance;
    // onPayResult unregisters this presenter from both.
    private val mAliPayEntry: AliPayEntry by lazy {
        AliPayEntry()
    }
    private val mWeChatPayEntry: WeChatPayEntry by lazy {
        WeChatPayEntry.getInstance()
    }

    fun requestMerge(orderId: String,pId :String,skuId :String,business :Boolean){
        userInfo = null
        couponAmount = null
        mBusiness = business
        val params = LinkedHashMap<String,Any>()
        params["skuId"] = skuId
        params["orderId"] = orderId
        // merge emits results in whatever order the requests finish, so onNext branches on type
        // instead of position, and any unmatched type is ignored.
        Observable.merge(mModel.couponAmount(params),mModel.orderDepositVisible(pId),mModel.getMoney(),mModel.addressList())
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Any>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(any: Any) {
                    super.onNext(any)
                    when(any){
                        is UserInfo ->{
                            userInfo = any
                        }
                        is CouponAmount ->{
                            couponAmount = any
                        }
                        is Int ->{
                            mRootView.updateDeposit(any)
                        }
                        is List<*> ->{
                            // 取最后一个默认地址，没有则取第一个，列表为空时为 null
                            var addressInfo = (any as List<AddressInfo>).findLast { it.isDefault == 1 }
                            addressInfo ?: apply { addressInfo = any.firstOrNull() }
                            mRootView.updateAddress(addressInfo)
                        }
                    }
                    // Whichever of userInfo or couponAmount arrives second triggers the update;
                    // the Int and address branches also reach this check, re-pushing the same pair
                    // once both are set.
                    if(userInfo!=null&&couponAmount!=null){
                        mRootView.updateCouponMoney(userInfo!!,couponAmount!!)
                    }
                }
            })
    }
    // Written only by requestMerge and forwarded as KEY_BOOLEAN to the result page; it stays false
    // if requestMerge was never called.
    var mBusiness = false
    // Chains the express-fee request into a coupon request. The view gets the express result
    // inside flatMap, before the coupon request starts, and the final update passes true.
    fun updateAddress(orderId :String,addressId :String,skuId :String){
        val params = LinkedHashMap<String,Any>()
        params["orderId"] = orderId
        params["addressId"] = addressId
        mModel.expressMoney(params)
            .flatMap {
                mRootView.updateExpress(it)
                val couponParams = LinkedHashMap<String,Any>()
                couponParams["skuId"] = skuId
                couponParams["orderId"] = orderId
                mModel.couponAmount(couponParams)
            }
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Any>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(amount: Any) {
                    super.onNext(amount)
                    couponAmount = amount as CouponAmount
                    // This relies on requestMerge having already stored userInfo. If it has not,
                    // the view is left for the merge to update once userInfo arrives.
                    userInfo?.let { mRootView.updateCouponMoney(it,couponAmount!!,true) }
                }
            })

    }
    // Reloads the address list and clears the view's address when the given id is no longer in it.
    // Failures leave the view untouched because onError is overridden with an empty body.
    fun checkAddress(address: AddressInfo){
        mModel.addressList()
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(mErrorHandler) {
                override fun onNext(t: List<AddressInfo>) {
                    var checked = false
                    t.forEach {
                        if(it.id == address.id){
                            checked = true
                            // return@forEach only skips to the next element; the scan continues,
                            // which does not change the result since checked only ever becomes
                            // true.
                            return@forEach
                        }
                    }
                    if(!checked){
                        mRootView.updateAddress(null)
                    }
                }

                override fun onError(t: Throwable) {
                }
            })
    }
    // payType 0：支付宝 1：微信
    fun createOrder(map :Map<String, Any>,payType :Int){
        WeChatPayEntry.getInstance().notifyResult(-9876, "")//清除之前的
        val observePay =mModel.orderSupplement(map)
        // Only 0 and 1 are handled; for any other payType nothing subscribes to observePay.
        when(payType){
            1->{
                // orderInfo is stored before the goPay check so jumpToPayResult has an id. When
                // goPay is 0, the order counts as paid: a success message is shown, the screen
                // routes to the result page, and returning false drops the item so no signing
                // request is made.
                observePay.filter {
                    orderInfo =it
                    if(it.goPay == 0){
                        mAppManager.topActivity?.getString(R.string.pay_success) ?.let { mRootView.showMessage(it) }
                        jumpToPayResult("balancepay")
                        return@filter false
                    }
                    return@filter true
                }
                    .flatMap { mModel.wePaySign(it.id) }
                    .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ProgressSubscriber<WeChatPayModel>(mAppManager.topActivity, mErrorHandler) {
                        override fun onNext(model: WeChatPayModel) {
                            super.onNext(model)
                            // The listener and activity are set before pay() so the result can
                            // come back to onPayResult.
                            mWeChatPayEntry.model = model
                            mWeChatPayEntry.registerListener(this@OperateBalancePresenter)
                            mWeChatPayEntry.setActivity(mAppManager.topActivity)
                            mWeChatPayEntry.pay()
                        }
                    })
            }
            0->{
                // Same balance-paid short-circuit as the WeChat branch, but the order id is signed
                // for Alipay, and the string sign is handed to the Alipay entry.
                observePay.filter {
                    orderInfo =it
                    if(it.goPay == 0){
                        mAppManager.topActivity?.getString(R.string.pay_success) ?.let { mRootView.showMessage(it)}
                        jumpToPayResult("balancepay")
                        return@filter false
                    }
                    return@filter true
                }
                    .flatMap {mModel.aliPaySign(it.id) }
                    .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ProgressSubscriber<String>(mAppManager.topActivity, mErrorHandler) {
                        override fun onNext(sign: String) {
                            super.onNext(sign)
                            mAliPayEntry.model = sign
                            mAliPayEntry.registerListener(this@OperateBalancePresenter)
                            mAliPayEntry.setActivity(mAppManager.topActivity)
                            mAliPayEntry.pay()
                        }
                    })

            }
        }
    }

    // type 0：支付宝（9000 为成功） 1：微信（0 为成功）
    override fun onPayResult(type: Int, errCode: Int, result: String?) {
        // 清除单例的监听器
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        // On failure, a message is shown and, if an order was created, its detail page opens. On
        // success, the screen routes to the result page, then shows a message.
        when(type){
            1->{
                if(errCode != 0){
                    mAppManager.topActivity?.getString(R.string.wechat_pay_failed)?.let { mRootView?.showMessage(it) }
                        orderInfo?.run {
                        ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID", this.id)
                            .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                    }
                }else{
                    jumpToPayResult("wechatpay")
                    mAppManager.topActivity?.getString(R.string.wechat_pay_success)?.let { mRootView?.showMessage(it)}
                }
            }
            0->{
                if (errCode == 9000) {
                    jumpToPayResult("alipay")
                    mAppManager.topActivity?.getString(R.string.ali_pay_success)?.let {  mRootView?.showMessage(it) }
                }else{
                    mAppManager.topActivity?.getString(R.string.ali_pay_failed)?.let { mRootView?.showMessage(it)}
                       orderInfo?.run {
                        ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID", this.id)
                            .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
                    }
                }
            }
        }
    }
    // Both paths open the result page with mBusiness, ask the view to share, and close it. KEY_ID
    // is added only when orderInfo is set.
    private fun jumpToPayResult(payType :String? = null){
        // let runs on the presenter itself only when orderInfo is null, and the early return keeps
        // the id-carrying navigation below from also running.
        orderInfo?: let {
            ARouter.getInstance().build("/PAGE/prssoduct/operate/result")
                .withBoolean("KEY_BOOLEAN", mBusiness)
                .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
            mRootView?.productShare()
            mRootView?.killMyself()
            return
        }

        ARouter.getInstance().build("/PAGE/prssoduct/operate/result")
            .withString("KEY_ID", orderInfo?.id)
            .withBoolean("KEY_BOOLEAN", mBusiness)
            .navigation(mAppManager.topActivity, LoginNavigationCallbackImpl())
        mRootView?.productShare()
        mRootView?.killMyself()
    }


}
