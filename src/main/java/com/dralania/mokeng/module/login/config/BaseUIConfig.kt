/*
 * Keeps the activity, its application context and an auth helper for subclasses, which set up the
 * page in configAuthPage.
 */
package com.dralania.mokeng.module.login.config

import android.app.Activity
import android.content.Context
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * 授权页配置基类
 */
abstract class BaseUIConfig(activity: Activity, authHelper: PhoneNumberAuthHelper?) {
    protected val mActivity: Activity = activity
    protected val mContext: Context = activity.applicationContext
    /**
     * A null helper falls back to PhoneNumberAuthHelper.getInstance with a null listener.
     */
    protected val mAuthHelper: PhoneNumberAuthHelper = authHelper ?: PhoneNumberAuthHelper.getInstance(activity, null)

    /**
     * 配置授权页
     */
    abstract fun configAuthPage()
}
