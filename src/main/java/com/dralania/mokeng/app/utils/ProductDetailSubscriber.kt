/*
 * Opens the product detail page for each ProductDetail1 in a ProgressSubscriber stream. onError
 * checks for one service code before it falls back to the base handler.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.ProductDetail1

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class ProductDetailSubscriber(val context: Context, val errorHandler: RxErrorHandler, activity: Activity, errorHandler1: RxErrorHandler) : ProgressSubscriber<ProductDetail1>(activity, errorHandler1) {

    override fun onNext(t: ProductDetail1) {
        super.onNext(t)
        // ProductDetail1 goes in as a Serializable extra under KEY_OBJECT.
        ARouter.getInstance().build("/PAGE/product/detail1").withSerializable("KEY_OBJECT", t).navigation()
    }

    override fun onError(t: Throwable) {
        // a "401" service error only shows its message and ends the stream quietly
        if(t is ServiceException && t.code.equals("401")) {
            CommonUtils.makeText(context, t.msg)
            // Only this branch skips the base onError. Every other throwable, including a
            // ServiceException with another code, is passed to it.
            super.onComplete()
        } else
            super.onError(t)
    }
}
