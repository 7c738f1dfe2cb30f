/*
 * Fetches bounty data for the product screen. Each method gets a Retrofit service from the
 * repository manager, runs the request on the IO scheduler, delivers results on the Android main
 * thread, and unwraps the response wrapper to its result field. The presenter subscribes to these
 * observables and binds them to the view lifecycle.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class BountyMKModel
@Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), BountyMKContract.Model {
    // Loads the detail for one product id; the presenter caches this result and fills the SKU list
    // from it.
    override fun luckDetail(pId: String): Observable<LuckDetail> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java).luckDetail(pId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }

    // The query parameters in the map are passed to the service unchanged.
    override fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java).luckRecord(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }

    // shareWord calls the common service and addWant calls the user service; both send the target
    // id with a type chosen by the caller.
    override fun shareWord(targetId: String, type: Int): Observable<String> {
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java).shareWord(targetId, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }

    override fun addWant(targetId: String, type: Int): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).addWant(targetId, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }
    }
}
