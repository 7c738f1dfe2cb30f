/*
 * Opens "/PAGE/prssoduct/buydemand/detail" for each BuyDemandDetail, like
 * PageUtilsJumpBuyDemandErrorSubscriber, but as a ProgressSubscriber built with an Activity and
 * errorHandler2.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class PageUtilsJumpBuyDemandProgressSubscriber(private val context: Context,
                                               private val errorHandler: RxErrorHandler,
                                               activity: Activity,
                                               errorHandler2: RxErrorHandler)
    : ProgressSubscriber<BuyDemandDetail>(activity, errorHandler2) {

    override fun onNext(buyDemandDetail: BuyDemandDetail) {
        // The base class handles the item first, and the page opens afterwards with the detail as
        // a Serializable extra under "KEY_OBJECT".
        super.onNext(buyDemandDetail)
        ARouter.getInstance().build("/PAGE/prssoduct/buydemand/detail")
                .withSerializable("KEY_OBJECT", buyDemandDetail)
                .navigation()
    }

    override fun onError(t: Throwable) {
        // Intercepts only a ServiceException with code "401": its msg is shown and onComplete is
        // called. Any other error goes through the base onError.
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
