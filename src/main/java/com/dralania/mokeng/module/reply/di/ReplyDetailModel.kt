/*
 * Implements the reply detail Model by obtaining the Retrofit TopicService from the repository
 * manager on each call. Every request is subscribed on the IO scheduler and observed on the
 * Android main thread, so presenters can update views directly from the emitted values. Three
 * calls map any response to true, and only reply children passes on part of the response body.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.TopicService
import com.dralania.mokeng.app.data.entity.ReplyTotal
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class ReplyDetailModel @Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), ReplyDetailContract.Model {

    override fun replyAdd(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .replyAdd(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Any emitted response becomes true, so a request failure reaches subscribers
                    // as onError and never as false.
                    true
                }
    }

    override fun replyChildren(map: Map<String, Any>): Observable<ReplyTotal> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .replyChildren(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Only the response's result field is passed on, and the surrounding wrapper
                    // is dropped here.
                    it.result
                }
    }

    // Praise goes through the service's dynamicPraise endpoint, which is the same call path as
    // dynamic praise.
    override fun addPraise(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .dynamicPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    true
                }
    }

    override fun replyDelete(id: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .replyDelete(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    true
                }
    }
}
