/*
 * The login view is only told of success. The model sends codes and runs login, weLogin,
 * aliLoginSign, aliLogin and the user info lookup, with user results typed as nullable UserInfo.
 */
package com.dralania.mokeng.module.login.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.UserInfo
import io.reactivex.Observable

interface LoginContract {
    interface View : IView {
        fun loginSuccess()
    }

    interface Model : IModel {
        fun sendCode(mobile: String): Observable<Boolean>
        fun login(map: Map<String, Any>): Observable<UserInfo?>
        fun weLogin(map: Map<String, Any>): Observable<UserInfo?>
        fun aliLoginSign(): Observable<String>
        fun aliLogin(map: Map<String, Any>): Observable<UserInfo?>
        fun getUserInfo(targetId: String, userId: String): Observable<UserInfo?>
    }
}
