/*
 * Fetches, deletes and updates the user's addresses through the Retrofit UserService that the
 * repository manager supplies. Each request subscribes on the IO scheduler and delivers on the
 * Android main thread, so callers can touch views in their observers. The list call unwraps the
 * response's result field. Delete and update map every emitted response to true, so any failure
 * reaches the caller only through onError.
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
class AddressPickModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), AddressPickContract.Model {

    override fun addressList(): Observable<MutableList<AddressInfo>> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .addressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.result
                }
    }

    /**
     * Emits true for every response item, so a reply that arrives with a body counts as success
     * whatever it contains.
     */
    override fun addressDelete(id: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .addressDelete(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }

    /**
     * The map is passed to the service as given, and this method does not check its keys.
     */
    override fun addressUpdate(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .addressUpdate(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }

}
