/*
 * Turns an ARouter navigation that an interceptor stopped into a login. With a postcard, the login
 * page opens carrying the stopped page. Without one, one-click number login is tried: its token is
 * registered on a worker thread and the user's info is fetched, then on the main thread the token
 * is saved, LoginEvent is posted and the auth page is closed.
 */
package com.dralania.mokeng.app.utils.interceptor

import android.app.Activity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.login.config.FullPortConfig
import com.jess.arms.integration.AppManager
import com.jess.arms.utils.ArmsUtils
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.simple.eventbus.EventBus

/**
 * Navigation callback for pages that need a logged-in user: a navigation that an interceptor
 * stops opens the login screen, which goes on to the stopped page after logging in.
 */
class LoginNavigationCallbackImpl : NavigationCallback {

    /**
     * Only an interruption needs handling; finding, losing and arriving at a page do nothing here.
     */
    override fun onFound(postcard: Postcard?) {}

    override fun onLost(postcard: Postcard?) {}

    override fun onArrival(postcard: Postcard?) {}

    /**
     * A null postcard gives no page to return to, so the bare login flow runs.
     */
    override fun onInterrupt(postcard: Postcard?) {
        if (postcard == null) login() else login(postcard)
    }

    companion object {
        /**
         * One-click number login on the auth page FullPortConfig sets up: its token registers the user. Where the
         * number can't be had, the login screen opens.
         */
        @JvmStatic
        fun login() {
            val activity = AppManager.getAppManager().topActivity
            // The auth page needs an Activity; with none on top, the login screen opens directly.
            if (activity == null) {
                ARouter.getInstance().build(Constants.PageRouter.Login).navigation()
                return
            }
            val helper = PhoneNumberAuthHelper.getInstance(activity, object : TokenResultListener {
                override fun onTokenSuccess(ret: String) {
                    // The result is a JSON string, and without a non-empty token nothing further
                    // happens here.
                    val token = JSONObject(ret).optString("token")
                    if (token.isNotEmpty()) fastRegister(activity, token)
                }

                // Any failure to get a token falls back to the login screen.
                override fun onTokenFailed(ret: String) {
                    ARouter.getInstance().build(Constants.PageRouter.Login).navigation()
                }
            })
            // The auth page is set up on this helper before the token is requested.
            FullPortConfig(activity, helper).configAuthPage()
            helper.getLoginToken(activity, 5000)
        }

        private fun fastRegister(activity: Activity, token: String) {
            val appComponent = ArmsUtils.obtainAppComponentFromContext(activity)
            val service = appComponent.repositoryManager().obtainRetrofitService(UserService::class.java)
            service.fastRegister(token)
                .subscribeOn(Schedulers.io())
                .map { it.result }
                .flatMap { user -> service.getUserInfo(user.id, user.id).map { it.result.apply { attach = user.attach } } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProgressSubscriber<UserInfo>(activity, appComponent.rxErrorHandler()) {
                    override fun onNext(t: UserInfo) {
                        super.onNext(t)
                        saveToken(activity, t)
                        EventBus.getDefault().post(LoginEvent(t), "TAG_Login")
                        // Closes the auth page only after the user has been saved and announced on
                        // "TAG_Login".
                        PhoneNumberAuthHelper.getInstance(activity, null).quitLoginPage()
                    }
                })
        }

        /**
         * Opens the login screen with the page to go on to: its path under "path" and its extras.
         */
        @JvmStatic
        fun login(postcard: Postcard) {
            // Extras are added before path, so the "path" string goes into the same bundle
            // alongside them.
            ARouter.getInstance().build(Constants.PageRouter.Login)
                .with(postcard.extras)
                .withString("path", postcard.path)
                .navigation()
        }
    }
}
