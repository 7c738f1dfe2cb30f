package com.dralania.mokeng.app.utils.interceptor

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.constant.Constants

/**
 * Navigation callback for pages that need a logged-in user: a navigation that an interceptor
 * stops opens the login screen, which goes on to the stopped page after logging in.
 * One-click number login is never available here, so login always opens the login screen.
 */
class LoginNavigationCallbackImpl : NavigationCallback {

    override fun onFound(postcard: Postcard?) {}

    override fun onLost(postcard: Postcard?) {}

    override fun onArrival(postcard: Postcard?) {}

    override fun onInterrupt(postcard: Postcard?) {
        if (postcard == null) login() else login(postcard)
    }

    companion object {
        @JvmStatic
        fun login() {
            ARouter.getInstance().build(Constants.PageRouter.Login).navigation()
        }

        /**
         * Opens the login screen with the page to go on to: its path under "path" and its extras.
         */
        @JvmStatic
        fun login(postcard: Postcard) {
            ARouter.getInstance().build(Constants.PageRouter.Login)
                .with(postcard.extras)
                .withString("path", postcard.path)
                .navigation()
        }
    }
}
