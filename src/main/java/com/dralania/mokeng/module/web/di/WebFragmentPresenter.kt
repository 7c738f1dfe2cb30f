/*
 * Configures a JsBridge WebView so that telephone and e-mail links open system apps instead of
 * loading, certificate errors cancel the load, and pages can call the native "jumpPrototypeInfo"
 * handler. initWeb sets the client, toggles remote debugging, then registers the handlers.
 * BridgeHandlerImpl parses each call's JSON with the injected Gson and routes from the top
 * activity.
 */
package com.dralania.mokeng.module.web.di

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.WebView

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.BasePresenter
import com.dralania.mokeng.app.data.entity.WebMessage
import com.dralania.mokeng.app.utils.PageUtils

import java.util.regex.Pattern

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler

@ActivityScope
class WebFragmentPresenter @Inject
constructor(model: WebFragmentContract.Model, rootView: WebFragmentContract.View) :
    BasePresenter<WebFragmentContract.Model, WebFragmentContract.View>(model, rootView) {
    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mRepositoryManager: IRepositoryManager

    @Inject
    lateinit var cache: Cache<String, Any>

    @Inject
    lateinit var gson:Gson

    // Callback of the most recent bridge call that reached a named handler; each such call
    // replaces it.
    private var callBackFunction: CallBackFunction? = null

    fun initWeb(webView: BridgeWebView) {
        webView.setDefaultHandler(DefaultHandler())
        webView.webViewClient = object : BridgeWebViewClient(webView) {
            // Every certificate error cancels the request, so such a page never loads.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView, urls: String): Boolean {
                // Without a view no intent can be launched, so the URL goes to the base bridge
                // client unchanged.
                if (mRootView == null)
                    return super.shouldOverrideUrlLoading(view, urls)

                var url = urls
                // Matches "tel:" anywhere in the URL; for example "tel:123" opens the dialer with
                // that Uri, and returning true keeps the WebView from loading it.
                if (url.contains("tel:")) {//打电话
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = uri
                    mRootView.launchActivity(intent)
                    return true
                }
                url = url.replace("mailto:", "")
                // Matches a whole string holding one address, optionally padded by whitespace, so
                // web URLs containing "://" fail and fall through.
                val reg = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"
                if (Pattern.compile(reg).matcher(url).matches()) {//邮件
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "plain/text"
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(url))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "")
                    intent.putExtra(Intent.EXTRA_TEXT, "")
                    mRootView.launchActivity(Intent.createChooser(intent, "请选择邮件发送软件"))
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        // The call exists only from API 19; remote debugging is then enabled only for debuggable builds.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(
                (webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        registerHandler(webView)
    }

    private fun registerHandler(webView: BridgeWebView) {
        // The default handler takes bridge messages sent without a handler name; initWeb has
        // already set one before this call.
        webView.setDefaultHandler(DefaultHandler())
        webView.registerHandler("jumpPrototypeInfo", BridgeHandlerImpl("jumpPrototypeInfo"))
    }

    // There is one instance per registered name; the stored handlerName, not the incoming data,
    // selects the branch.
    private inner class BridgeHandlerImpl(private val handlerName: String) : BridgeHandler {

        override fun handler(data: String, function: CallBackFunction) {
            if (TextUtils.isEmpty(handlerName)) {
                return
            }
            callBackFunction = function
            when (handlerName) {
                "jumpPrototypeInfo" -> {
                    try {
                        // Gson returns null for empty input, which ends the call silently;
                        // malformed JSON throws and is caught below, and this branch never replies
                        // to the page.
                        val message = gson.fromJson(data,WebMessage::class.java)?:return
                        PageUtils.jumpRouter(mAppManager.topActivity,message.param.type,message.param.content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
