/*
 * Fetches an order's details and sends update and confirm requests through the OrderService
 * Retrofit interface, which comes from the repository manager on each call. Every call subscribes
 * on the IO scheduler and delivers on the Android main thread, so callers can touch views in their
 * subscribers. The detail call unwraps the response's result field.
 */
package com.dralania.mokeng.module.sell.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderDetail

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class OrderDetailModel @Inject constructor(repositoryManager: IRepositoryManager) :
    BaseModel(repositoryManager), OrderDetailContract.Model {
    override fun orderDetail(id: String): Observable<OrderDetail> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }

    }

    /**
     * Any emission is mapped to true, whatever the response holds, so callers learn of failure
     * only through onError and never get false.
     */
    override fun orderUpdate(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderUpdate(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }

    override fun orderConfirm(id: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderConfirm(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }

}
