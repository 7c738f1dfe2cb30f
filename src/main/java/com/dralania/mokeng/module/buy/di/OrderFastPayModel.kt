/*
 * Fetches merged order groups for one role type through the Retrofit OrderService. The request
 * runs on the IO scheduler, and each response is reduced to its result on the main thread.
 */
package com.dralania.mokeng.module.buy.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderMergeInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class OrderFastPayModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), OrderFastPayContract.Model {

    /**
     * Because observeOn comes before map, the unwrapping also runs on the main thread, and callers
     * receive only each response's result field.
     */
    override fun orderMerge(roleType: Int): Observable<List<OrderMergeInfo>> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderMerge(roleType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }
}
