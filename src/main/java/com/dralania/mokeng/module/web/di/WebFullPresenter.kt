/*
 * Configures a JsBridge WebView so that telephone and e-mail links open system apps, certificate
 * errors cancel the load, and pages can call three native handlers: open a routed page, close the
 * screen, or go to a backpack route. The cached user is read on ON_CREATE, and initWeb reads it
 * again if it is still null. initWeb then installs the client, enables debugging on debuggable
 * builds, and registers the handlers.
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

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.alibaba.android.arouter.launcher.ARouter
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
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.BasePresenter
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.WebMessage
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import java.util.regex.Pattern

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler

@ActivityScope
class WebFullPresenter @Inject
constructor(model: WebFullContract.Model, rootView: WebFullContract.View) :
    BasePresenter<WebFullContract.Model, WebFullContract.View>(model, rootView) {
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

    // Holds the cached user, read from the keep-prefixed "UserInfo" cache key; it stays null when
    // nothing is cached.
    private var userInfo:UserInfo?=null

    private var callBackFunction: CallBackFunction? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        // Invoked on the ON_CREATE lifecycle event; the nullable cast yields null when the key is
        // absent.
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
    }

    fun initWeb(webView: BridgeWebView) {
        // Retries the cache read in case initWeb runs before ON_CREATE or the user was cached
        // afterwards.
        if(userInfo == null)
            userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?

        webView.setDefaultHandler(DefaultHandler())
        webView.webViewClient = object : BridgeWebViewClient(webView) {
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView, urls: String): Boolean {
                // Without a view no intent can be launched, so the URL goes to the base client
                // unchanged.
                if (mRootView == null)
                    return super.shouldOverrideUrlLoading(view, urls)

                var url = urls
                // Matches "tel:" anywhere; for example "tel:123" opens the dialer with that Uri,
                // and returning true keeps the WebView from loading it.
                if (url.contains("tel:")) {//打电话
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = uri
                    mRootView.launchActivity(intent)
                    return true
                }
                url = url.replace("mailto:", "")
                val reg = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"
                // Only a whole string holding a single address, optionally padded by whitespace,
                // matches; web URLs containing "://" fail and fall through.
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
        // Remote debugging is enabled only for debuggable builds from API 19, where the call exists.
        if (Build.VERSION.SDK_INT >= 19 &&
            (webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        registerHandler(webView)
    }

    private fun registerHandler(webView: BridgeWebView) {
        webView.setDefaultHandler(DefaultHandler())
        // Three names are registered, each with its own instance; the name given here is what
        // handler switches on.
        webView.registerHandler("jumpPrototypeInfo", BridgeHandlerImpl("jumpPrototypeInfo"))
        webView.registerHandler("killPage", BridgeHandlerImpl("killPage"))
        webView.registerHandler("jumpMuseumStore", BridgeHandlerImpl("jumpMuseumStore"))
    }

    private inner class BridgeHandlerImpl(private val handlerName: String) : BridgeHandler {

        override fun handler(data: String, function: CallBackFunction) {
            if (TextUtils.isEmpty(handlerName)) {
                return
            }
            callBackFunction = function
            when (handlerName) {
                "jumpPrototypeInfo" -> {
                    try {
                        // Gson yields null for empty input, which returns silently; malformed JSON
                        // or a failing jump is caught and printed, and the page gets no reply.
                        val message = gson.fromJson(data,WebMessage::class.java)?:return
                        PageUtils.jumpRouter(mAppManager.topActivity,message.param.type,message.param.content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "killPage" -> {
                    // Closes the screen through the view; the payload is ignored.
                    mRootView.killMyself()
                }
                "jumpMuseumStore"->{
                    // Ignores the payload and routes to the backpack path with KEY_POSITION 2,
                    // starting from the top activity and passing LoginNavigationCallbackImpl as
                    // the navigation callback.
                    ARouter.getInstance().build("/PAGE/mine/backpack").withInt("KEY_POSITION",2)
                        .navigation(mAppManager.topActivity,LoginNavigationCallbackImpl())
                }
            }

        }
    }
}
