/*
 * Opens "/PAGE/auction/bond2" for each AuctionBond2 from an Rx stream. With no onError override,
 * every error, including a "401" ServiceException, goes to the base class and errorHandler2.
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond2
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class PageUtilsJumpAuctionBond2ErrorSubscriber(private val context: Context,
                                               private val errorHandler: RxErrorHandler,
                                               errorHandler2: RxErrorHandler)
    : ErrorHandleSubscriber<AuctionBond2>(errorHandler2) {

    /**
     * withObject relies on ARouter's SerializationService to turn the object into an extra.
     * Navigation uses the stored context and reports the routing result to a
     * LoginNavigationCallbackImpl.
     */
    override fun onNext(auctionBond: AuctionBond2) {
        ARouter.getInstance().build("/PAGE/auction/bond2")
                .withObject("KEY_OBJECT", auctionBond)
                .navigation(context, LoginNavigationCallbackImpl())
    }
}
