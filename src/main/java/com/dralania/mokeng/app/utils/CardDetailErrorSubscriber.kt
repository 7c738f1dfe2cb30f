/*
 * Opens the blind-box card page for each CardDetail received, attached under KEY_OBJECT. Errors
 * are left to the ErrorHandleSubscriber base built from errorHandler1.
 */
package com.dralania.mokeng.app.utils

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.CardDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class CardDetailErrorSubscriber(val errorHandler: RxErrorHandler, errorHandler1: RxErrorHandler) : ErrorHandleSubscriber<CardDetail>(errorHandler1){

    override fun onNext(t: CardDetail) {
        ARouter.getInstance().build("/PAGE/blindBox/card").withObject("KEY_OBJECT", t).navigation()
    }
}
