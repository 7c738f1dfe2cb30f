package com.dralania.mokeng.module.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebSettings
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.module.web.di.DaggerWebWithLoginComponent
import com.dralania.mokeng.module.web.di.WebWithLoginContract
import com.dralania.mokeng.module.web.di.WebWithLoginPresenter
import kotlinx.android.synthetic.main.web_activity.*
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

/**
 * 类描述： 公用的webview界面
 */
@Route(path = Constants.PageRouter.Web_Login)
class WebWithLoginActivity : MySupportActivity<WebWithLoginPresenter>(), WebWithLoginContract.View {
    @JvmField
    @Autowired(name = "KEY_URL")
    var url: String? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerWebWithLoginComponent.builder().view(this).appComponent(appComponent).build().inject(this)
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.web_activity

    override fun initData(savedInstanceState: Bundle?) {
        // Null and empty both count as empty here, which is what lets the later url!! go ahead.
        if (TextUtils.isEmpty(url)) {
            showMessage(getString(R.string.not_correct_url))
            finish()
            return
        }
        // Registered before the address is normalised, since it depends only on the WebView's
        // history and not on the url.
        header_left.setOnClickListener {
            if (commonWebview.canGoBack()) {
                commonWebview.goBack()
            } else {
                finish()
            }
        }
        if (!url!!.startsWith("http")) {
            url = "http://$url"
        }
        commonWebview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        commonWebview.settings.javaScriptEnabled = true
        commonWebview.settings.domStorageEnabled = true
        commonWebview.settings.textZoom = 100
        commonWebview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        commonWebview.settings.useWideViewPort = true
        commonWebview.settings.loadWithOverviewMode = true
        commonWebview.loadUrl(url)
        mPresenter?.initWeb(commonWebview)
    }

    override fun initOrientation() {
        val urlParams = CommonUtils.getUrlParams(url)
        // across=1 means landscape; across=0, any other value or no parameter means portrait.
        requestedOrientation = if (urlParams.containsKey("across")) {
            if (urlParams["across"] == "1") {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun updateTitle(title: String) {
        // If the header_title lookup yields null, the new title is dropped rather than throwing.
        if (header_title != null) {
            header_title.text = title
        }
    }

    override fun updateProgress(progress: Int) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes back while the WebView can go back; otherwise the default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK && commonWebview.canGoBack())) {
            run {
                commonWebview!!.goBack()
                return true
            }

        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    override fun launchActivity(intent: Intent) {
        startActivity(intent)
    }
}
