/*
 * Sends every LuckDetail to "/PAGE/product/bounty/mokeng3" regardless of type, like
 * PageUtilsJumTreeErrorSubscriber, but on top of a ProgressSubscriber built with an Activity and
 * errorHandler2.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.LuckDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class PageUtilsJumTreeProgressSubscriber(private val context: Context,
                                          private val errorHandler: RxErrorHandler,
                                         activity: Activity,
                                         errorHandler2: RxErrorHandler)
    : ProgressSubscriber<LuckDetail>(activity, errorHandler2) {

    override fun onNext(luckDetail: LuckDetail) {
        // The item goes to the base class first, so its onNext work finishes before the page is
        // opened.
        super.onNext(luckDetail)
        ARouter.getInstance().build("/PAGE/product/bounty/mokeng3")
                .withSerializable("KEY_OBJECT", luckDetail)
                .navigation()
    }

    override fun onError(t: Throwable) {
        // A "401" ServiceException shows its msg and ends the stream with onComplete; everything
        // else reaches the base onError.
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
