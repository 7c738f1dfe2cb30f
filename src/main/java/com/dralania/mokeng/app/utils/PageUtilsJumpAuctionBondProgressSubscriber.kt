/*
 * Opens "/PAGE/auction/bond" for each AuctionBond on top of a ProgressSubscriber built with an
 * Activity. It passes the item with withObject and leaves every error to the base class.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class PageUtilsJumpAuctionBondProgressSubscriber(private val context: Context,
                                                 private val errorHandler: RxErrorHandler,
                                                 activity: Activity,
                                                 errorHandler2: RxErrorHandler)
    : ProgressSubscriber<AuctionBond>(activity, errorHandler2) {

    override fun onNext(auctionBond: AuctionBond) {
        // Runs the base onNext before routing. The routing result is reported to
        // LoginNavigationCallbackImpl using the stored context.
        super.onNext(auctionBond)
        ARouter.getInstance().build("/PAGE/auction/bond")
                .withObject("KEY_OBJECT", auctionBond)
                .navigation(context, LoginNavigationCallbackImpl())
    }
}
