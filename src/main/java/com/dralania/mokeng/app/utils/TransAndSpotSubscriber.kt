/*
 * Opens the trans-and-spot page for each TransAndSpot in a ProgressSubscriber stream built from
 * the Activity and errorHandler1. onError handles a 401 ServiceException itself and sends every
 * other error to the base.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class TransAndSpotSubscriber(val context: Context, val errorHandler: RxErrorHandler, activity: Activity, errorHandler1: RxErrorHandler) : ProgressSubscriber<TransAndSpot>(activity, errorHandler1) {

    override fun onNext(t: TransAndSpot) {
        // The base onNext runs before the page is opened.
        super.onNext(t)
        // The entity is attached with withSerializable, not withObject, under KEY_OBJECT.
        ARouter.getInstance().build("/PAGE/transAndSpot").withSerializable("KEY_OBJECT", t).navigation()
    }

    override fun onError(t: Throwable) {
        // a "401" service error only shows its message and ends the stream quietly
        if(t is ServiceException && t.code.equals("401")) {
            CommonUtils.makeText(context, t.msg)
            // Any other code or throwable type reaches the base onError unchanged.
            super.onComplete()
        } else
            super.onError(t)
    }
}
