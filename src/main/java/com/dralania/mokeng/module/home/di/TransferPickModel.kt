/*
 * Fetches the transfer list from the order service through Retrofit, either with no arguments or
 * filtered by a protoId. Both overloads run the request on an IO thread, switch to the Android
 * main thread, and emit only the response's result list.
 */
package com.dralania.mokeng.module.home.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.TransferInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class TransferPickModel @Inject constructor(repositoryManager: IRepositoryManager) :
    BaseModel(repositoryManager), TransferPickContract.Model {

    /**
     * Used by the presenter when it has no protoId to pass.
     */
    override fun transferList(): Observable<MutableList<TransferInfo>> {
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java).transferList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    /**
     * @param protoId String
     * @return Observable<MutableList<TransferInfo>>
     */
    override fun transferList(protoId: String): Observable<MutableList<TransferInfo>> {
        // Same pipeline as the argument-free overload, but sends protoId together with a fixed 0.
        // Because map comes after observeOn, the result is unwrapped on the main thread.
        return mRepositoryManager.obtainRetrofitService(OrderService::class.java).transferList(protoId,0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

}
