/*
 * Fetches the user's address list from the remote user service, running the request on an IO
 * thread and delivering the unwrapped list on the Android main thread.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class MineAddressModel @Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), MineAddressContract.Model {
    // The map sits after observeOn, so unwrapping the response to its result field happens on the
    // main thread. Nothing is requested until the presenter subscribes.
    override fun addressList(): Observable<MutableList<AddressInfo>> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).addressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }
}
