/*
 * Sends a new reply's field map to TopicService.replyAdd on the io scheduler and delivers the
 * result on the main thread. Each emitted response is mapped to true, so callers see only success,
 * while errors pass through unchanged.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.TopicService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@ActivityScope
class ReplyNewModel @Inject
constructor(repositoryManager: IRepositoryManager) :
        BaseModel(repositoryManager), ReplyNewContract.Model {
    override fun replyAdd(map: Map<String, Any>): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(TopicService::class.java)
                .replyAdd(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map { true }
    }
}
