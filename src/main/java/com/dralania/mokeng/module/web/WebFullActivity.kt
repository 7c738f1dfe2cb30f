/*
 * Shows one web page full-screen in a WebView, taking its address from the KEY_URL route
 * parameter. initOrientation reads the url's across query parameter to fix landscape or portrait.
 * initData normalises the address, configures and loads the WebView, then hands the view to the
 * presenter. Pausing marks the page stale, so the next resume asks it through the bridge's
 * refreshPage handler to refresh itself. Back presses walk the WebView history before leaving the
 * screen.
 */
package com.dralania.mokeng.module.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebSettings
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.module.web.di.DaggerWebFullComponent
import com.dralania.mokeng.module.web.di.WebFullContract
import com.dralania.mokeng.module.web.di.WebFullPresenter
import kotlinx.android.synthetic.main.web_activity_full.*

/**
 * 类描述： 公用的webview界面
 */
@Route(path = "/PAGE/base/web/full")
class WebFullActivity : MySupportActivity<WebFullPresenter>(), WebFullContract.View {
  // Set by every onPause and cleared once the refresh request is sent, so the first resume after
  // creation sends nothing.
  private var needReLoad: Boolean = false
  @Autowired(name = "KEY_URL")
  lateinit var url: String
  override fun setupActivityComponent(appComponent: AppComponent) {
    super.setupActivityComponent(appComponent)
    DaggerWebFullComponent.builder().view(this).appComponent(appComponent).build().inject(this)
  }

  override fun initView(savedInstanceState: Bundle?) = R.layout.web_activity_full

  override fun initData(savedInstanceState: Bundle?) {
    // The lateinit url is checked with isInitialized because reading it unset would throw; an
    // unset or empty address shows not_correct_url and closes the screen.
    if (this::url.isInitialized && url.isNotEmpty()) {
      if (!url.startsWith("http")) {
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
    } else {
      showMessage(getString(R.string.not_correct_url))
      finish()
    }
  }

  override fun initOrientation() {
    // An unset url has no parameters; initData then shows the message and closes the screen.
    val urlParams = CommonUtils.getUrlParams(if (this::url.isInitialized) url else null)
    // across=1 gives landscape; any other value, such as across=0, or no across key gives
    // portrait.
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

  override fun onResume() {
    super.onResume()
    // Ask the page to refresh itself when coming back after a pause
    if (needReLoad) {
      // The page's reply arrives in this callback and is shown as a toast.
      commonWebview.callHandler("refreshPage", "安卓请求refresh") { data ->
        showMessage(data)
      }
      needReLoad = false
    }
  }

  override fun onPause() {
    super.onPause()
    needReLoad = true
  }

  override fun updateProgress(progress: Int) {
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // Back first steps through the WebView history and falls to the default handling only when
    // there is no earlier page.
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

  override fun killMyself() {
    // Runs the contract's own killMyself first, then finishes the activity.
    super<WebFullContract.View>.killMyself()
    finish()
  }
}
