/*
 * Fetches reply lists and sends praise and delete requests through the Retrofit TopicService
 * obtained from the repository manager, running each request on the IO scheduler and delivering
 * results on the Android main thread. Reply lists are unwrapped to their result field, while
 * praise and delete calls map any emitted response to true, so callers learn of failure only
 * through the error path.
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
class ReplyListModel @Inject constructor(repositoryManager: IRepositoryManager) :
        BaseModel(repositoryManager),
        ReplyListContract.Model {

    override fun replyList(map: Map<String, Any>): Observable<ReplyTotal> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java).replyList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{it.result}
    }

    override fun addPraise(map: Map<String, Any>):Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java).dynamicPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{ true }
    }

    override fun replyDelete(id: String): Observable<Boolean>  {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java).replyDelete(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { true }
    }
}
