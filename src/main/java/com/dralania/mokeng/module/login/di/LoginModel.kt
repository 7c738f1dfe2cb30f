/*
 * Login data layer: each method gets UserService from the repository manager, runs the call on the
 * IO scheduler and delivers on the Android main thread. All methods except sendCode unwrap the
 * response to its result field. The presenter subscribes to these Observables and handles errors,
 * which pass through unchanged.
 */
package com.dralania.mokeng.module.login.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

@ActivityScope
class LoginModel @Inject constructor(repositoryManager: IRepositoryManager) :
    BaseModel(repositoryManager), LoginContract.Model {

    /**
     * Always calls sendCode with 0 as the first argument. Each response maps to true whatever its
     * body holds, so the only failure signal is onError.
     */
    override fun sendCode(mobile: String): Observable<Boolean> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).sendCode(0, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
    }

    /**
     * Emits the response's result, which may be null.
     */
    override fun login(map: Map<String, Any>): Observable<UserInfo?> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    override fun weLogin(map: Map<String, Any>): Observable<UserInfo?> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).weLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    /**
     * Emits the result string from the sign request, which the presenter uses for the Alipay login
     * step.
     */
    override fun aliLoginSign(): Observable<String> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).aliLoginSign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    override fun aliLogin(map: Map<String, Any>): Observable<UserInfo?> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).aliLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

    /**
     * Passes targetId and userId to the service in that order, then unwraps the result like the
     * other calls.
     */
    override fun getUserInfo(
        targetId: String,
        userId: String
    ): Observable<UserInfo?> {
        return mRepositoryManager.obtainRetrofitService(UserService::class.java).getUserInfo(targetId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
    }

}
