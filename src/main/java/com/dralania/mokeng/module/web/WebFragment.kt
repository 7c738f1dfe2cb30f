package com.dralania.mokeng.module.web

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.core.os.bundleOf
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.web.di.DaggerWebFragmentComponent
import com.dralania.mokeng.module.web.di.WebFragmentContract
import com.dralania.mokeng.module.web.di.WebFragmentPresenter
import kotlinx.android.synthetic.main.web_fragment.*

class WebFragment : MySupportFragment<WebFragmentPresenter>(), WebFragmentContract.View {
    var url: String? = null

    override fun setupFragmentComponent(appComponent: AppComponent) {
        super.setupFragmentComponent(appComponent)
        DaggerWebFragmentComponent.builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.web_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The !! throws if the fragment was created without arguments, for example without going
        // through newInstance.
        url = arguments!!.getString("KEY_URL")
        if (TextUtils.isEmpty(url)) {
            val string = getString(R.string.not_correct_url)
            showMessage(string)
            // Unlike WebActivity, an empty URL only shows a toast; the fragment stays attached
            // with an unloaded WebView and the presenter is never set up.
            return
        }
        if (!url!!.startsWith("http")) {
            url = "http://" + url
        }
        val settings = commonWebview.settings
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true//允许js脚本
        settings.domStorageEnabled = true
        commonWebview.loadUrl(url)
        mPresenter?.initWeb(commonWebview)//init web handle
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    override fun launchActivity(intent: Intent) {
        startActivity(intent)
    }
    /**
     * 刷新布局
     */
    fun refreshLayout() {
        // Setting the vertical scroll to 0 jumps to the top of the current page without reloading
        // it.
        commonWebview.scrollY = 0
    }

    companion object {

        fun newInstance(url: String): WebFragment {
            // The key must match the one read in initData, or the fragment shows the invalid URL
            // message.
            val args = bundleOf("KEY_URL" to url)
            val fragment = WebFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
