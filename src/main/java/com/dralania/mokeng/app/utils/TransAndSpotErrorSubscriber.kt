/*
 * Opens the trans-and-spot page for each TransAndSpot received. onError shows a 401
 * ServiceException's message through CommonUtils.makeText and completes the stream, while other
 * errors reach the ErrorHandleSubscriber base.
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class TransAndSpotErrorSubscriber(val context: Context, val errorHandler: RxErrorHandler, errorHandler1: RxErrorHandler) : ErrorHandleSubscriber<TransAndSpot>(errorHandler1) {

    override fun onNext(t: TransAndSpot) {
        // TransAndSpot goes in as a Serializable extra under KEY_OBJECT.
        ARouter.getInstance().build("/PAGE/transAndSpot").withSerializable("KEY_OBJECT", t).navigation()
    }

    override fun onError(t: Throwable) {
        // a "401" service error only shows its message and ends the stream quietly
        if(t is ServiceException && t.code.equals("401")) {
            CommonUtils.makeText(context, t.msg)
            // Only this branch skips the base onError. Any other code or throwable type is passed
            // to it.
            super.onComplete()
        } else
            super.onError(t)
    }
}
