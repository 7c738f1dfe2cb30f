/*
 * Opens "/PAGE/auction" for each AuctionDetail from an Rx stream, passing it with withObject under
 * "KEY_OBJECT". A ServiceException with code "401" is turned into a shown message rather than an
 * error.
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class PageUtilsJumpAuctionErrorSubscriber(private val context: Context,
                                          private val errorHandler: RxErrorHandler,
                                          errorHandler2: RxErrorHandler)
    : ErrorHandleSubscriber<AuctionDetail>(errorHandler2) {

    /**
     * navigation() gets no context here, so ARouter chooses the context itself; withObject depends
     * on its SerializationService.
     */
    override fun onNext(auctionDetail: AuctionDetail) {
        ARouter.getInstance().build("/PAGE/auction")
                .withObject("KEY_OBJECT", auctionDetail)
                .navigation()
    }

    /**
     * On a "401" ServiceException, the msg is shown and onComplete is called, which keeps it from
     * errorHandler2. Other errors go to the base onError.
     */
    override fun onError(t: Throwable) {
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
