/*
 * Handles the result of a blind-box purchase request. On success it asks the owning list activity
 * to show the purchase congratulation. On a ServiceException with code "407" it shows an
 * insufficient-diamond dialog whose confirm button opens diamond recharge. Any other error goes to
 * the base error handling.
 */
package com.dralania.mokeng.module.newversion

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import me.jessyan.rxerrorhandler.core.RxErrorHandler

internal class BlindBoxSubscriber(activity: Activity, handler: RxErrorHandler, private val owner: MKLuckyListActivity, diamond: Boolean, times: Int) :
    ProgressSubscriber<Any>(activity, handler) {

    override fun onNext(t: Any) {
        super.onNext(t)
        // Runs after the base onNext, so base handling of the result comes before the
        // congratulation request.
        owner.getBuyCongratulation(BlindBoxEvent(1))
    }

    override fun onError(e: Throwable) = if (e is ServiceException && e.code == "407") { // 钻石不足时提示跳转到钻石充值
        MessageDialog.Builder(owner.activity)
            .setMessage(R.string.insufficient_diamond)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    ARouter.getInstance().build("/PAGE/mine/diamond/recharge").navigation(owner.activity, LoginNavigationCallbackImpl())
                }
            })
            .show()
        // The 407 case ends through super.onComplete rather than super.onError, so the base error
        // handling never sees this error.
        super.onComplete()
    } else {
        super.onError(e)
    }

}
