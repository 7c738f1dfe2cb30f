/*
 * Handles each BuyDemandOrder from a stream by opening the buy-demand order page with it. Errors
 * go to the ErrorHandleSubscriber base, which is built from errorHandler1.
 */
package com.dralania.mokeng.app.utils

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class BuyDemandOrderErrorSubscriber(val errorHandler: RxErrorHandler, errorHandler1: RxErrorHandler) : ErrorHandleSubscriber<BuyDemandOrder>(errorHandler1){

    override fun onNext(t: BuyDemandOrder) {
        // The order is attached with withObject under KEY_OBJECT.
        ARouter.getInstance().build("/PAGE/prssoduct/buydemand/order").withObject("KEY_OBJECT", t).navigation()
    }
}
