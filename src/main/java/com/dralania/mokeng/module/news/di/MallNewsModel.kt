/*
 * Backs the mall news screen with three remote calls: fetching a page of news, toggling a praise,
 * and recording a user action. Each call obtains a Retrofit service from the repository manager,
 * runs the request on the IO scheduler, delivers results on the Android main thread, and then maps
 * the response envelope to what the presenter consumes.
 */
package com.dralania.mokeng.module.news.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.TopicService
import com.dralania.mokeng.app.data.entity.NewsInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class MallNewsModel
@Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), MallNewsContract.Model {

    override fun getNewsList(map: Map<String, Any>): Observable<List<NewsInfo>> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
            .getNewsList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }

    // The response body is discarded and any emitted response becomes true, so a failed request
    // shows up only through onError.
    override fun addPraise(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
            .dynamicPraise(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }

    // Unwraps the result field of the response; the presenter subscribes with empty handlers, so
    // this value is not read there.
    override fun actionRecord(map: Map<String, Any>): Observable<Void> {
        return mRepositoryManager.obtainRetrofitService(CommonService::class.java)
            .actionRecord(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
    }
}
