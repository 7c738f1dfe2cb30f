/*
 * Shows a page in a WebView, using the URL that the ARouter injector sets before initData runs.
 * initData closes the screen with a toast when the URL is empty, adds a scheme when needed,
 * configures and loads the page, then passes the WebView to the presenter. Both the header back
 * button and the back key step through WebView history before leaving. The "across" query
 * parameter picks the screen orientation.
 */
package com.dralania.mokeng.module.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebSettings
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.module.web.di.DaggerWebComponent
import com.dralania.mokeng.module.web.di.WebContract
import com.dralania.mokeng.module.web.di.WebPresenter
import kotlinx.android.synthetic.main.web_activity.*

@Route(path = "/PAGE/base/web")
class WebActivity : MySupportActivity<WebPresenter>(), WebContract.View {
    @JvmField
    var url: String? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerWebComponent.builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.web_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // An empty URL shows a toast and finishes here, so no settings are applied and the
        // presenter never receives the WebView.
        if (TextUtils.isEmpty(url)) {
            val string = getString(R.string.not_correct_url)
            showMessage(string)
            finish()
            return
        }
        header_left.setOnClickListener {
            if (commonWebview.canGoBack()) {
                commonWebview.goBack()
            } else
                finish()
        }
        if (!url!!.startsWith("http")) {
            url = "http://" + url
        }
        val settings = commonWebview.settings
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true//允许js脚本
        settings.domStorageEnabled = true
        settings.textZoom = 100
        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.useWideViewPort = true  //将图片调整到适合WebView的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        commonWebview.loadUrl(url)
        // The presenter receives the WebView only after loadUrl has been called, so its setup
        // follows the start of the page load.
        mPresenter?.initWeb(commonWebview)//init web handle
    }

    override fun initOrientation() {
        val paramsMap = CommonUtils.getUrlParams(url)
        // For "?across=1" the screen is landscape; "across=0", any other value, or no such key
        // gives portrait.
        requestedOrientation = if (paramsMap.containsKey("across")) {
            if (paramsMap["across"] == "1")
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed only while the WebView has history; otherwise the default
        // handling closes the activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK && commonWebview.canGoBack()) {
            commonWebview.goBack() // goBack()表示返回webView的上一页面
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    override fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun updateTitle(title: String) {
        header_title.text = title
    }

}
