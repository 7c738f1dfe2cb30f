/*
 * Fetches, updates and confirms orders through the Retrofit OrderService. Each request runs on the
 * IO scheduler and its result is delivered on the Android main thread, so presenters can update
 * views directly from their observers.
 */
package com.dralania.mokeng.module.buy.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderDetail
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * ================================================
 * Model 层实现
 * ================================================
 */
@ActivityScope
class OrderDetailModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), OrderDetailContract.Model {

    override fun orderDetail(id: String): Observable<OrderDetail> {
        // Only the response's result field is passed on to the observer.
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java).orderDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    override fun orderUpdate(map: Map<String, Any>): Observable<Boolean> {
        // Any successful reply becomes true, so a failure shows up only through onError, never as
        // false.
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java).orderUpdate(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }

    /**
     * Works like orderUpdate: a reply maps to true and errors reach onError.
     */
    override fun orderConfirm(id: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java).orderConfirm(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }
}
