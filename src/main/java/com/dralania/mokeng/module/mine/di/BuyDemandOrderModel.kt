/*
 * Wraps the backend calls behind a purchase-request order screen: cash balance, usable coupon
 * amount, shipping cost, the address list, order submission, and Alipay and WeChat Pay signing.
 * Every method follows one pattern. It fetches a Retrofit service from the injected repository
 * manager, runs the request on the IO scheduler, switches to the Android main thread, and unwraps
 * the response's result field. The methods share no state beyond the repository manager and do not
 * enforce any call order.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.pay.WeChatPayModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * 求购
 */
@ActivityScope
class BuyDemandOrderModel @Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), BuyDemandOrderContract.Model {

    /**
     * 查询用户现金余额
     */
    override fun getMoney(): Observable<Any> {
        // The result unwrap comes after observeOn, so it runs on the main thread; with RxJava 2, a
        // null result makes map signal an error instead of emitting.
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .getMoney()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
    }

    /**
     * 获取可用优惠券金额
     */
    override fun couponAmount(map: Map<String, Any>): Observable<Any> {
        // The caller's map is forwarded as-is; no keys are checked or added here.
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java)
                .couponAmount(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
    }

    /**
     * 查询物流费用
     */
    override fun expressMoney(map: Map<String, Any>): Observable<Express> {
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java)
                .expressMoney(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
    }

    /**
     * 查询地址列表
     */
    override fun addressList(): Observable<MutableList<AddressInfo>> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .addressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
    }

    /**
     * 求购下单
     */
    override fun buyDemandOrderSubmit(map: Map<String, Any>): Observable<OrderReturn> {
        // Submission goes through ProductService, while the balance, address and signing calls use
        // UserService.
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .buyDemandOrderSubmit(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
    }

    /**
     * 支付宝
     */
    override fun aliPaySign(orderId: String): Observable<String> {
        // Both signing calls pass the order id plus the same fixed second argument 0.
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).aLiSign(orderId, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
    }

    /**
     * 微信支付
     */
    override fun wePaySign(orderId: String): Observable<WeChatPayModel> {
        // Mirrors aliPaySign but unwraps a WeChatPayModel instead of a String.
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).weSign(orderId, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
    }
}
