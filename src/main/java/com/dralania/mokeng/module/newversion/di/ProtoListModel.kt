/*
 * Loads the ProtoInfo list for the list screen. It fetches ProductService from the repository
 * manager, runs the request on the IO scheduler and delivers on the main thread.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class ProtoListModel @Inject constructor(repositoryManager: IRepositoryManager) :
        BaseModel(repositoryManager), ProtoListContract.Model {

    /**
     * The map is passed to the service unchanged; result is unwrapped on the main thread after
     * observeOn, and an empty list passes through as an empty list.
     */
    override fun protoTypeList(map: Map<String, Any>): Observable<List<ProtoInfo>> {
        return mRepositoryManager.obtainRetrofitService(ProductService::class.java)
                .protoTypeList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }
}
