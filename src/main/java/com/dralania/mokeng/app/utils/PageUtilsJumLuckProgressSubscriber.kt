/*
 * Routes the same way as PageUtilsJumLuckErrorSubscriber but extends ProgressSubscriber, which is
 * built with an Activity. A LuckDetail of type 9 opens the mokeng route and any other type opens
 * mokeng1, carried under "KEY_OBJECT".
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.LuckDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler

class PageUtilsJumLuckProgressSubscriber(private val context: Context,
                                          private val errorHandler: RxErrorHandler,
                                         activity: Activity,
                                         errorHandler2: RxErrorHandler)
    : ProgressSubscriber<LuckDetail>(activity, errorHandler2) {

    override fun onNext(luckDetail: LuckDetail) {
        // The base class handles the item before navigation starts, so whatever ProgressSubscriber
        // does in onNext happens first.
        super.onNext(luckDetail)
        ARouter.getInstance().build(if (luckDetail.type == 9) "/PAGE/product/bounty/mokeng" else "/PAGE/product/bounty/mokeng1")
                .withSerializable("KEY_OBJECT", luckDetail)
                .navigation()
    }

    override fun onError(t: Throwable) {
        // A ServiceException with code "401" shows its msg and calls onComplete instead of
        // failing; any other error is passed to the base onError and errorHandler2.
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
