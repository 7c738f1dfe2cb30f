/*
 * Opens the topic detail page for each Topic received, attached under KEY_OBJECT. Errors are left
 * to the ErrorHandleSubscriber base built from errorHandler1.
 */
package com.dralania.mokeng.app.utils

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.Topic

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class TopicErrorSubscriber(val errorHandler: RxErrorHandler, errorHandler1: RxErrorHandler) : ErrorHandleSubscriber<Topic>(errorHandler1){

    override fun onNext(t: Topic) {
        ARouter.getInstance().build("/PAGE/dynamic/detail/topic").withObject("KEY_OBJECT", t).navigation()
    }
}
