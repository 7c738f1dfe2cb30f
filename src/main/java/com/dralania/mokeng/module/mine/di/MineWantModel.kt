/*
 * Fetches and adds wanted items through the UserService Retrofit interface for the want screen.
 * Each call runs the request on the io scheduler, delivers on the Android main thread, and unwraps
 * the response to its result field, so callers receive only the payload.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class MineWantModel @Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), MineWantContract.Model {
    override fun addWant(pId: String, type: Int): Observable<Int> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .addWant(pId, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    override fun wantList(map: Map<String, *>): Observable<List<HistoryBrowse>> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
            .wantList(map as Map<String, Any>)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }
}
