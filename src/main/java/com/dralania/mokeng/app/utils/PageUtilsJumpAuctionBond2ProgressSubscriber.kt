/*
 * Opens "/PAGE/auction/bond2" for each AuctionBond2, using ProgressSubscriber with an Activity.
 * The object goes through withObject under "KEY_OBJECT", and errors are left entirely to the base
 * class.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond2
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class PageUtilsJumpAuctionBond2ProgressSubscriber(private val context: Context,
                                                  private val errorHandler: RxErrorHandler,
                                                  activity: Activity,
                                                  errorHandler2: RxErrorHandler)
    : ProgressSubscriber<AuctionBond2>(activity, errorHandler2) {

    override fun onNext(auctionBond: AuctionBond2) {
        // The base class handles the item first. Navigation then uses the stored context and a
        // LoginNavigationCallbackImpl for the routing outcome.
        super.onNext(auctionBond)
        ARouter.getInstance().build("/PAGE/auction/bond2")
                .withObject("KEY_OBJECT", auctionBond)
                .navigation(context, LoginNavigationCallbackImpl())
    }
}
