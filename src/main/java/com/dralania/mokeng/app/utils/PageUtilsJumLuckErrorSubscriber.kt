/*
 * Opens a detail page for each LuckDetail from an Rx stream. A type of 9 goes to
 * "/PAGE/product/bounty/mokeng"; any other type, such as 3, goes to
 * "/PAGE/product/bounty/mokeng1". The item is passed as a Serializable extra under "KEY_OBJECT".
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.LuckDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * errorHandler2 is the handler given to the base ErrorHandleSubscriber, so it receives any error
 * this class forwards.
 */
class PageUtilsJumLuckErrorSubscriber(private val context: Context,
                                      private val errorHandler: RxErrorHandler,
                                      errorHandler2: RxErrorHandler)
    : ErrorHandleSubscriber<LuckDetail>(errorHandler2) {

    override fun onNext(luckDetail: LuckDetail) {
        ARouter.getInstance().build(if (luckDetail.type == 9) "/PAGE/product/bounty/mokeng" else "/PAGE/product/bounty/mokeng1")
                .withSerializable("KEY_OBJECT", luckDetail)
                .navigation()
    }

    /**
     * A ServiceException whose code is "401" only shows its msg and then completes the stream, so
     * errorHandler2 never sees it; every other throwable goes to the base onError.
     */
    override fun onError(t: Throwable) {
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
