/*
 * Supplies the product screen's network calls, each built the same way: fetch a Retrofit service
 * from the repository manager, run the request on the IO scheduler, deliver on the Android main
 * thread, then unwrap the response. Calls that return data pass on the response's result field.
 * The three reply and praise calls emit true and drop the body. None of the calls share state, and
 * each returned Observable starts its request only when subscribed.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.TopicService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.bean.ProtoInfoBean
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class ProductModel @Inject constructor(repositoryManager: IRepositoryManager) :
        BaseModel(repositoryManager), ProductContract.Model {

    /**
     * Because map comes after observeOn, the unwrap runs on the main thread; in RxJava 2 a null
     * result here ends the stream with a NullPointerException error rather than an empty item.
     */
    override fun protoTypeInfo(map: Map<String, Any>): Observable<ProtoInfoBean> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .protoTypeInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    override fun protoTypeRecommend(map: Map<String, Any>): Observable<List<ProtoInfo>> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .protoTypeRecommend(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    /**
     * Sends pId with a fixed second argument of 1, so callers cannot choose that value; the
     * emitted Int is whatever the service puts in result.
     */
    override fun addWant(pId: String): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .addWant(pId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    /**
     * Maps every successful response to true regardless of its content, so a failed delete reaches
     * the subscriber only through onError and never as false.
     */
    override fun replyDelete(id: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .replyDelete(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }

    /**
     * Like replyDelete, success is always true; the created reply is not read back, so a caller
     * that needs it must reload the replies.
     */
    override fun replyAdd(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .replyAdd(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }

    /**
     * Same true-on-success shape as the reply calls; the map's keys go to the service unchanged
     * and are not checked here.
     */
    override fun dynamicPraise(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .dynamicPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }

    /**
     * Uses ProductService, like the prototype calls, and unwraps result into an
     * OrderTransferDetail.
     */
    override fun productTransferInfo(id: String): Observable<OrderTransferDetail> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .productTransferInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

}
