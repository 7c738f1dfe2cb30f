package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class TransAndSpotOrderSubscriber(val context: Context, val errorHandler: RxErrorHandler, activity: Activity?, errorHandler1: RxErrorHandler) : ProgressSubscriber<TransAndSpot>(activity, errorHandler1) {

    /** Without an Activity no progress dialog is shown. */
    constructor(context: Context, errorHandler: RxErrorHandler, handler: RxErrorHandler) : this(context, errorHandler, null, handler)

    override fun onNext(t: TransAndSpot) {
        super.onNext(t)
        // Only the product field is handed on, not the whole TransAndSpot; no route is built here.
        PageUtils.transAndSpotOrderAction(context, t.product)
    }

    override fun onError(t: Throwable) {
        // a "401" service error only shows its message and ends the stream quietly
        if(t is ServiceException && t.code.equals("401")) {
            CommonUtils.makeText(context, t.msg)
            // Completing instead of erroring means the base error handling never runs for a 401.
            super.onComplete()
        } else
            super.onError(t)
    }
}
