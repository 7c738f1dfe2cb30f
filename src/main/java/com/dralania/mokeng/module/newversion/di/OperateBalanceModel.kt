/*
 * Implements the contract's Model by getting Retrofit service proxies from the injected repository
 * manager and returning each call as an Observable. Every method follows the same pipeline: it
 * subscribes on the IO scheduler, delivers on the Android main thread, and unwraps the response
 * wrapper to its result field before the subscriber sees it. Because of @ActivityScope, one
 * instance is shared within the activity's component.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.pay.WeChatPayModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class OperateBalanceModel @Inject constructor(repositoryManager: IRepositoryManager)  :
    BaseModel(repositoryManager), OperateBalanceContract.Model {

    /**
     * Because map comes after observeOn, the result is unwrapped on the main thread. If result is
     * null, RxJava's map emits a NullPointerException as an error instead of a value.
     */
    override fun getMoney(): Observable<Any> = mRepositoryManager.obtainRetrofitService(UserService::class.java).getMoney().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }

    /**
     * The caller's map goes to the service unchanged, so its keys and values must already match
     * what the request needs.
     */
    override fun expressMoney(map: Map<String, Any>): Observable<Express> = mRepositoryManager
        .obtainRetrofitService(CommonService::class.java)
        .expressMoney(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }

    override fun couponAmount(map: Map<String, Any>): Observable<Any> = mRepositoryManager
        .obtainRetrofitService(CommonService::class.java)
        .couponAmount(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }

    override fun addressList(): Observable<MutableList<AddressInfo>> = mRepositoryManager.obtainRetrofitService(UserService::class.java).addressList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }

    override fun orderSupplement(map: Map<String, Any>): Observable<OrderReturn> = mRepositoryManager.obtainRetrofitService(OrderService::class.java).orderSupplement(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }

    /**
     * The second argument is always 0 here, whereas OperateOrderContract.Model lets callers pass
     * the type.
     */
    override fun orderDepositVisible(pId: String): Observable<Int> = mRepositoryManager.obtainRetrofitService(OrderService::class.java).orderDepositVisible(pId,0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }

    /**
     * aLiSign and weSign also get a constant 0 second argument, so only the order id varies
     * between calls.
     */
    override fun aliPaySign(orderId: String): Observable<String> = mRepositoryManager.obtainRetrofitService(UserService::class.java).aLiSign(orderId, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }

    override fun wePaySign(orderId: String): Observable<WeChatPayModel> = mRepositoryManager.obtainRetrofitService(UserService::class.java).weSign(orderId, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }
}
