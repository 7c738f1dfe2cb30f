/*
 * Opens "/PAGE/prssoduct/buydemand/detail" for each BuyDemandDetail from an Rx stream, passing it
 * as a Serializable extra under "KEY_OBJECT". A "401" ServiceException is shown as a message
 * rather than treated as an error.
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class PageUtilsJumpBuyDemandErrorSubscriber(private val context: Context,
                                            private val errorHandler: RxErrorHandler,
                                            errorHandler2: RxErrorHandler)
    : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler2) {

    /**
     * withSerializable puts the object straight into the extras, and navigation() lets ARouter
     * choose the context.
     */
    override fun onNext(buyDemandDetail: BuyDemandDetail) {
        ARouter.getInstance().build("/PAGE/prssoduct/buydemand/detail")
                .withSerializable("KEY_OBJECT", buyDemandDetail)
                .navigation()
    }

    /**
     * A ServiceException whose code is "401" shows its msg and completes the stream, so
     * errorHandler2 is skipped; all other throwables go to the base onError.
     */
    override fun onError(t: Throwable) {
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
