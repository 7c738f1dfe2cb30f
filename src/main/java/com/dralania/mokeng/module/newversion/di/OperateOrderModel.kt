/*
 * Wraps the server calls behind the order-operation screen: amount and coupon queries, shipping
 * cost, the address list, three kinds of order creation, deposit visibility and payment signing.
 * Every method follows the same pipeline. It obtains a Retrofit service from the repository
 * manager, calls one endpoint, subscribes on the io scheduler, switches to the Android main
 * thread, and unwraps the response envelope to its result field. The methods share no state, so
 * callers may use them in any order.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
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
 * Scoped so that an activity-level Dagger component reuses one instance for its lifetime.
 */
@ActivityScope
class OperateOrderModel @Inject
/**
 * The repository manager goes to BaseModel, which exposes it as mRepositoryManager for every
 * method below.
 */
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), OperateOrderContract.Model {

    // Because map follows observeOn, unwrapping result runs on the main thread. A null result
    // would end the stream with an error, since RxJava 2 forbids null emissions.
    override fun getMoney(): Observable<Any> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .getMoney()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // The map is forwarded unchanged as request parameters. The result is typed Any, so the caller
    // has to cast it.
    override fun couponAmount(map: Map<String, Any>): Observable<Any> {
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java)
            .couponAmount(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // Same parameter pass-through as couponAmount, but the unwrapped result is typed as Express.
    override fun expressMoney(map: Map<String, Any>): Observable<Express> {
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java)
            .expressMoney(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // Goes through ProductService keyed by order id, unlike couponAmount, which uses CommonService
    // with a parameter map.
    override fun auctionCoupon(orderId: String): Observable<Any> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionCoupon(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    override fun addressList(): Observable<MutableList<AddressInfo>> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .addressList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // This is one of three order-creation calls that each emit OrderReturn. They differ only in
    // the service and endpoint used.
    override fun orderAdd(map: Map<String, Any>): Observable<OrderReturn> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderAdd(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // Creates the order through ProductService rather than OrderService.
    override fun auctionOrder(map: Map<String, Any>): Observable<OrderReturn> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionOrder(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }


    // This is the third OrderReturn-producing call, sent to the transfer endpoint of OrderService.
    override fun orderTransferAdd(map: Map<String, Any>): Observable<OrderReturn> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderTransferAdd(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // Both arguments pass straight through, and the unwrapped result is an Int.
    override fun orderDepositVisible(pId: String, type: Int): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderDepositVisible(pId, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // Always passes the fixed second argument 0 to aLiSign and emits the resulting string.
    override fun aliPaySign(orderId: String): Observable<String> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .aLiSign(orderId, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // Mirrors aliPaySign with the same fixed 0, but emits the WeChatPayModel returned by weSign.
    override fun wePaySign(orderId: String): Observable<WeChatPayModel> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .weSign(orderId, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }
}
