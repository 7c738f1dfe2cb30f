/*
 * Sets up a BridgeWebView for a page that needs the logged-in user. It reads the kept UserInfo
 * from the injected cache, passes the page title and load progress to the view, and opens the
 * system dialer or mail apps for phone and e-mail links instead of loading them. Certificate
 * errors stop the load, and remote debugging follows the app's debuggable flag. A bridge handler
 * named jumpPrototypeInfo turns a JSON WebMessage from the page into a native route jump through
 * PageUtils. initWeb installs the clients and the handler, so it must run on the view before the
 * page calls the bridge.
 */
package com.dralania.mokeng.module.web.di

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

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

import java.util.regex.Pattern

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler

@ActivityScope
class WebWithLoginPresenter
@Inject
constructor(model: WebWithLoginContract.Model, rootView: WebWithLoginContract.View) :
        BasePresenter<WebWithLoginContract.Model, WebWithLoginContract.View>(model, rootView) {
    @Inject
    lateinit var mRepositoryManager: IRepositoryManager
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var cache: Cache<String, Any>
    // Filled from the cache at ON_CREATE, and again in initWeb if still null. It stays null when
    // nothing is kept under the UserInfo key.
    private var userInfo: UserInfo? = null
    @Inject
    lateinit var gson: Gson


    // Replaced by the callback of each bridge call the handler receives.
    private var callBackFunction: CallBackFunction? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?

    }

    fun initWeb(webView: BridgeWebView) {
        // Covers initWeb running before the ON_CREATE observer has filled the field.
        if (userInfo == null) {
            userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        }

        webView.setDefaultHandler(DefaultHandler())
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // mRootView can be null after the presenter is torn down, so late WebView
                // callbacks are dropped.
                if (mRootView == null) return
                if (!TextUtils.isEmpty(title) && !title.contains("http")) {
                    mRootView.updateTitle(title)
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (mRootView == null) return
                mRootView.updateProgress(newProgress)
            }
        })
        webView.setWebViewClient(object : BridgeWebViewClient(webView) {
            override fun shouldOverrideUrlLoading(view: WebView, urls: String): Boolean {
                if (mRootView == null) return super.shouldOverrideUrlLoading(view, urls)
                //拨打电话
                if (urls.startsWith("tel:", ignoreCase = true)) {
                    val uri = Uri.parse(urls)
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = uri
                    mRootView.launchActivity(intent)
                    return true
                }

                //发送邮件
                val s = urls.replace("mailto:", "")
                val m = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*\$").matcher(s)//判断是否邮箱
                if (m.matches()) {
                    val data = Intent(Intent.ACTION_SEND)
                    data.type = "plain/text"
                    val emailAddress = arrayOf(s)//发给谁
                    data.putExtra(Intent.EXTRA_EMAIL, emailAddress)
                    data.putExtra(Intent.EXTRA_SUBJECT, "")
                    data.putExtra(Intent.EXTRA_TEXT, "")
                    mRootView.launchActivity(Intent.createChooser(data, "请选择邮件发送软件"))
                    return true
                }
                return super.shouldOverrideUrlLoading(view, s)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel()
            }

        })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection is turned on only when the app's debuggable flag is set. The call
            // needs KitKat or later.
            WebView.setWebContentsDebuggingEnabled((webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        registerHandler(webView)
    }

    private fun registerHandler(webView: BridgeWebView) {
        webView.setDefaultHandler(DefaultHandler())
        // The page reaches this handler by calling jumpPrototypeInfo through the bridge. Calls
        // with other names go to the DefaultHandler.
        webView.registerHandler("jumpPrototypeInfo", BridgeHandlerImpl("jumpPrototypeInfo"))

    }

    private inner class BridgeHandlerImpl// 和js约定的handlerName
    (private val handlerName: String) : BridgeHandler {

        override fun handler(data: String, function: CallBackFunction) {
            if (TextUtils.isEmpty(handlerName)) return
            callBackFunction = function
            when (handlerName) {
                "jumpPrototypeInfo" -> try {
                    // Malformed JSON throws and is caught below. A null result, as for empty data,
                    // returns without jumping.
                    val webMessage = gson.fromJson(data, WebMessage::class.java)
                            ?: return
                    // Routes from the current top activity using the type and content fields of
                    // param.
                    PageUtils.jumpRouter(mAppManager.topActivity, webMessage.param.type, webMessage.param.content)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }
    }
}
