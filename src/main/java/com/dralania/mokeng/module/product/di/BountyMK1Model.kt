/*
 * Activity-scoped model that turns four server calls into observables of plain results. Each
 * method takes a Retrofit service from the repository manager and runs the request on the io
 * scheduler. It then delivers on the main thread and unwraps the response envelope down to its
 * result field. Subscribers therefore get data on the UI thread without the wrapper.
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
class BountyMK1Model @Inject constructor(repositoryManager: IRepositoryManager) :
    BaseModel(repositoryManager),
    BountyMK1Contract.Model {


    /**
     * Fetches the detail for one product id through ProductService.
     */
    override fun luckDetail(pId: String): Observable<LuckDetail> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .luckDetail(pId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Only result is kept from the envelope. If result is null, RxJava 2's map fails
                // the stream with a NullPointerException, and the error goes to onError.
                it.result
            }
    }

    /**
     * The parameter map is forwarded unchanged to ProductService.luckRecord.
     */
    override fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
            .luckRecord(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
    }

    /**
     * Share text comes from CommonService rather than ProductService, keyed by target id and type.
     */
    override fun shareWord(targetId: String, type: Int): Observable<String> {
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java)
            .shareWord(targetId,type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
    }

    /**
     * Adding a want goes through UserService, and the emitted Int is whatever the server puts in
     * result.
     */
    override fun addWant(targetId: String, type: Int): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .addWant(targetId,type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
    }
}
