package com.dralania.mokeng.app.utils

import android.content.Context

import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class TransAndSpotOrderSubscriber(private val context: Context, private val errorHandler: RxErrorHandler, handler: RxErrorHandler) : ErrorHandleSubscriber<TransAndSpot>(handler) {
    override fun onNext(transAndSpot: TransAndSpot) {
        PageUtils.transAndSpotOrderAction(context, transAndSpot.product)
    }

    override fun onError(e: Throwable) {
        // A 401 ServiceException shows its message and ends the stream as completed, so the error
        // handler never receives it. Other errors still reach it.
        if (e is ServiceException && e.code == "401") {
            CommonUtils.makeText(context, e.msg)
            super.onComplete()
        } else {
            super.onError(e)
        }
    }
}
