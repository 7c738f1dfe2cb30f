/*
 * Opens the recharge page on click, ignoring repeat clicks inside the 1500 ms window checked by
 * DoubleUtils. For promotion channels it first shows a notice dialog and navigates only on
 * confirm.
 */
package com.dralania.mokeng.module.newversion

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.utils.DoubleUtils
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

/**
 * 跳到充值页面
 */
internal class RechargeClickListener(private val activity: MKLuckyListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (DoubleUtils.isFastDoubleClick(1500)) return // 防抖动
        // A null channel, or any channel not starting with "promotion", goes straight to the
        // recharge page.
        val channel: String? = CommonUtils.getChannel(activity)
        if (channel != null && channel.startsWith("promotion")) {
            MessageDialog.Builder(activity.activity)
                .setMessage( "模坑赏寄售金额将退回到钻石中")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Only the confirm button navigates; leaving the dialog any other way
                        // keeps the user on this page.
                        ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity.activity, LoginNavigationCallbackImpl())
                    }
                })
                .show()
        } else {
            ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity.activity, LoginNavigationCallbackImpl())
        }
    }
}
