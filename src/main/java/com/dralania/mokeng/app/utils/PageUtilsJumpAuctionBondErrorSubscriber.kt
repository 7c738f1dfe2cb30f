/*
 * Opens "/PAGE/auction/bond" for each AuctionBond from an Rx stream, attaching it with withObject
 * under "KEY_OBJECT". It has no onError override, so all errors go to errorHandler2 through the
 * base class.
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class PageUtilsJumpAuctionBondErrorSubscriber(private val context: Context,
                                              private val errorHandler: RxErrorHandler,
                                              errorHandler2: RxErrorHandler)
    : ErrorHandleSubscriber<AuctionBond>(errorHandler2) {

    /**
     * Uses the explicit context and a LoginNavigationCallbackImpl; withObject needs ARouter's
     * SerializationService to encode the AuctionBond.
     */
    override fun onNext(auctionBond: AuctionBond) {
        ARouter.getInstance().build("/PAGE/auction/bond")
                .withObject("KEY_OBJECT", auctionBond)
                .navigation(context, LoginNavigationCallbackImpl())
    }
}
