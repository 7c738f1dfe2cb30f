/*
 * Opens the blind-box card page for each CardDetail in a stream. Its ProgressSubscriber base is
 * built from the Activity and errorHandler1.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.CardDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class CardDetailSubscriber(val context: Context, val errorHandler: RxErrorHandler, activity: Activity, errorHandler1: RxErrorHandler) : ProgressSubscriber<CardDetail>(activity, errorHandler1) {

    override fun onNext(t: CardDetail) {
        // The base onNext runs before the page is opened.
        super.onNext(t)
        ARouter.getInstance().build("/PAGE/blindBox/card").withObject("KEY_OBJECT", t).navigation()
    }
}
