/*
 * Fetches studio categories and filtered studio detail pages through the Retrofit UserService.
 * Each request runs on the IO scheduler and delivers on the main thread. Each response envelope is
 * unwrapped to its result list before it reaches the presenter.
 */
package com.dralania.mokeng.module.studio.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.StudioCategory
import com.dralania.mokeng.app.data.entity.StudioDetail

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class MallStudioModel @Inject constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), MallStudioContract.Model {
    override fun studioCategoryList(): Observable<List<StudioCategory>> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).studioCategoryList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .map {
                    // Only the first category is flagged as selected. This matches the presenter,
                    // which takes the first category's id as the initial filter, so the
                    // highlighted item and the loaded details agree.
                    if (it.isNotEmpty()) {
                        it[0].select = true
                    }
                    it
                }
    }

    override fun studioList(map:Map<String,Any>): Observable<List<StudioDetail>> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).studioList(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }
}
