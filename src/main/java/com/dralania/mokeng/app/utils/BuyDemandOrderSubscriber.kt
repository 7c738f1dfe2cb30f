/*
 * Opens the buy-demand order page for each BuyDemandOrder in a stream. Its ProgressSubscriber base
 * is built from the Activity and errorHandler1.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class BuyDemandOrderSubscriber(val context: Context, val errorHandler: RxErrorHandler, activity: Activity, errorHandler1: RxErrorHandler) : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler1) {

    override fun onNext(t: BuyDemandOrder) {
        // The base onNext runs before the page is opened.
        super.onNext(t)
        ARouter.getInstance().build("/PAGE/prssoduct/buydemand/order").withObject("KEY_OBJECT", t).navigation()
    }
}
