/*
 * Hosts a web game in a WebView that fills the screen, with a close button that fades in after a
 * delay. The address comes from the nullable KEY_URL route field. initData rejects an empty
 * address, normalises it, configures and loads the WebView, wires the close button and passes the
 * view to the presenter. initOrientation fixes landscape when the url carries across=1 and
 * portrait otherwise. The close button and the hardware back key both step back through the
 * WebView history and leave only when there is none.
 */
package com.dralania.mokeng.module.web

import android.animation.ObjectAnimator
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
import com.dralania.mokeng.module.web.di.DaggerWebGameComponent
import com.dralania.mokeng.module.web.di.WebGameContract
import com.dralania.mokeng.module.web.di.WebGamePresenter
import kotlinx.android.synthetic.main.web_activity_game.*
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Web_Game)
class WebGameActivity : MySupportActivity<WebGamePresenter>(), WebGameContract.View {
    @JvmField
    @Autowired(name = "KEY_URL")
    var url: String? = null
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerWebGameComponent.builder().view(this).appComponent(appComponent).build().inject(this)
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.web_activity_game

    override fun initData(savedInstanceState: Bundle?) {
        // TextUtils.isEmpty is true for both null and an empty string, which is what lets the
        // url!! below go ahead.
        if (TextUtils.isEmpty(url)) {
            showMessage(getString(R.string.not_correct_url))
            finish()
            return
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
        // Same rule as the back key: go to the previous web page if one exists, otherwise close
        // the screen.
        game_close.setOnClickListener {
            if (commonWebview.canGoBack()) {
                commonWebview.goBack()
            } else {
                finish()
            }
        }
        // The button fades from alpha 0 to 1, starting 3000 ms after this runs and lasting 1000
        // ms, so it is fully visible 4 s later.
        ObjectAnimator.ofFloat(game_close, "alpha", 0f, 1f).apply {
            startDelay = 3 * 1000
            duration = 1000
        }.start()
        mPresenter?.initWeb(commonWebview)
    }

    override fun initOrientation() {
        val urlParams = CommonUtils.getUrlParams(url)
        // across=1 selects landscape; another value or a missing key selects portrait.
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

    override fun updateProgress(progress: Int) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes to the previous web page when there is one, otherwise to the default handling.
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
