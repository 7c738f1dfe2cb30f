/*
 * Progress subscriber for a LuckDetail request. After the base onNext runs, it opens the bounty
 * order page from the owner's activity through the login navigation callback. It passes times
 * under KEY_ATTACH, the detail under KEY_OBJECT and a type of 1.
 */
package com.dralania.mokeng.module.newversion

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import me.jessyan.rxerrorhandler.core.RxErrorHandler

internal class LuckDetailSubscriber(activity: Activity, handler: RxErrorHandler, private val owner: MKLuckyListActivity, diamond: Boolean, private val times: Int) :
    ProgressSubscriber<LuckDetail>(activity, handler) {
    override fun onNext(detail: LuckDetail) {
        super.onNext(detail)
        ARouter.getInstance().build("/PAGE/product/bounty/order")
            .withInt("KEY_ATTACH", times)
            .withSerializable("KEY_OBJECT", detail)
            .withInt("KEY_TYPE", 1)
            .navigation(owner.activity, LoginNavigationCallbackImpl())
    }


}
