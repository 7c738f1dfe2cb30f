/*
 * Gives the profile-edit presenter three remote calls on the user service. It loads a user by
 * target id, submits changed fields as a map, and fetches EditNameData. Each call subscribes on an
 * IO thread and observes on the Android main thread. Each also unwraps the response to its result
 * field, so callers receive the bare entity.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.EditNameData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class MineEditModel @Inject
constructor(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), MineEditContract.Model {
    override fun getUserInfo(targetId: String): Observable<UserInfo> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .getUserInfo(targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    // The map goes to the service unchanged. The UserInfo emitted is the one the service returns,
    // not the input merged locally.
    override fun updateUserInfo(map: Map<String, Any>): Observable<UserInfo> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .updateUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    // Takes no arguments, and each new subscription issues its own request.
    override fun editNameData(): Observable<EditNameData> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java)
                .editNameData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }
}
