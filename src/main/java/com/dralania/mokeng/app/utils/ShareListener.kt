package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.api.service.CommonService
import com.jess.arms.di.component.AppComponent
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import io.reactivex.schedulers.Schedulers

/**
 * Receives the results of QQ and Weibo shares. A finished share is reported to the server with the
 * "shareType" and "shareId" ShareDialog put into the AppComponent extras; a cancelled or failed one
 * only drops them.
 */
class ShareListener private constructor() : IUiListener, WbShareCallback {
    private var appComponent: AppComponent? = null

    fun setAppComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
    }

    override fun onComplete(response: Any?) {
        val component = appComponent ?: return
        val extras = component.extras()
        val type = extras.remove("shareType") as? Int
        val id = extras.remove("shareId") as? String
        if (type == null || id.isNullOrEmpty()) return
        component.repositoryManager().obtainRetrofitService(CommonService::class.java)
            .shareCallBack(type, id)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    override fun onComplete() = onComplete(null)

    override fun onError(error: UiError?) {
        clear()
    }

    override fun onError(error: com.sina.weibo.sdk.common.UiError?) {
        clear()
    }

    override fun onCancel() {
        clear()
    }

    override fun onWarning(code: Int) {}

    private fun clear() {
        appComponent?.extras()?.run {
            remove("shareType")
            remove("shareId")
        }
    }

    companion object {
        private val instance = ShareListener()

        @JvmStatic
        fun getInstance(): ShareListener = instance
    }
}
