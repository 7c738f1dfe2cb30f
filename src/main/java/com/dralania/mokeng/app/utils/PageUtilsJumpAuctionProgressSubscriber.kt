/*
 * Opens "/PAGE/auction" for each AuctionDetail on top of a ProgressSubscriber built with an
 * Activity. A "401" ServiceException becomes a shown message and a completed stream instead of an
 * error.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class PageUtilsJumpAuctionProgressSubscriber(private val context: Context,
                                             private val errorHandler: RxErrorHandler,
                                             activity: Activity,
                                             errorHandler2: RxErrorHandler)
    : ProgressSubscriber<AuctionDetail>(activity, errorHandler2) {

    override fun onNext(auctionDetail: AuctionDetail) {
        // The base class sees the item before navigation, so its onNext work comes first.
        super.onNext(auctionDetail)
        ARouter.getInstance().build("/PAGE/auction")
                .withObject("KEY_OBJECT", auctionDetail)
                .navigation()
    }

    override fun onError(t: Throwable) {
        // Only a ServiceException with code "401" is intercepted: its msg is shown and the stream
        // completes. Any other throwable is handed to the base onError.
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
