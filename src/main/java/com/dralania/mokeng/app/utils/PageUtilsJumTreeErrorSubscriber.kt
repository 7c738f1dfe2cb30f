/*
 * Opens "/PAGE/product/bounty/mokeng3" for every LuckDetail from an Rx stream, whatever its type,
 * and passes the item as a Serializable extra under "KEY_OBJECT".
 */
package com.dralania.mokeng.app.utils

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.LuckDetail

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class PageUtilsJumTreeErrorSubscriber(private val context: Context,
                                      private val errorHandler: RxErrorHandler,
                                      errorHandler2: RxErrorHandler)
    : ErrorHandleSubscriber<LuckDetail>(errorHandler2) {

    override fun onNext(luckDetail: LuckDetail) {
        ARouter.getInstance().build("/PAGE/product/bounty/mokeng3")
                .withSerializable("KEY_OBJECT", luckDetail)
                .navigation()
    }

    /**
     * For a ServiceException with code "401", the msg is shown with CommonUtils.makeText and the
     * stream is completed instead of reaching errorHandler2. Other throwables take the base path.
     */
    override fun onError(t: Throwable) {
        if (t is ServiceException && t.code == "401") {
            CommonUtils.makeText(context, t.msg)
            super.onComplete()
        } else
            super.onError(t)
    }
}
