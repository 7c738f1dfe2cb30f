package com.dralania.mokeng.app.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.utils.ShareListener
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.tencent.tauth.Tencent
import me.jessyan.rxerrorhandler.core.RxErrorHandler

/**
 * The app's screens: reads the ARouter extras before anything else, keeps portrait unless
 * initOrientation says otherwise, and lays the status bar over initImmersionBar once the layout is set.
 */
abstract class MySupportActivity<P : IPresenter?> : BaseActivity<P>() {
    val activity: Activity get() = this
    val repositoryManager: IRepositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(this).repositoryManager() }
    val errorHandler: RxErrorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(this).rxErrorHandler() }
    val cache: Cache<String, Any> by lazy { ArmsUtils.obtainAppComponentFromContext(this).extras() }

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        initOrientation()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated() {
        initImmersionBar()
    }

    open fun initOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /** QQ and Weibo answer a share through the screen that started it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareListener.getInstance())
        if (requestCode == 10001) WeiBoHelper.getWbApi()?.doResultIntent(data, ShareListener.getInstance())
    }

    /** Screens that show the chat-room popup show or hide it here. */
    open fun updateChatPopupWindow(start: Boolean) {}
}
