/*
 * Sets up a BridgeWebView for a game page. initWeb loads the cached UserInfo and installs a bridge
 * client that sends tel: links to the dialer and mailto: addresses to an email chooser. The client
 * cancels every SSL error, remote debugging is turned on in debuggable builds, and one JavaScript
 * handler is registered. JavaScript calls to jumpPrototypeInfo reach BridgeHandlerImpl, which
 * parses the JSON with the injected Gson and asks PageUtils to route from the top activity.
 * initWeb relies on userInfo, which onCreate may already have filled.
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
class WebGamePresenter @Inject constructor(model: WebGameContract.Model, rootView: WebGameContract.View) :
    BasePresenter<WebGameContract.Model, WebGameContract.View>(model, rootView) {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var mRepositoryManager: IRepositoryManager

    @Inject
    lateinit var gson: Gson

    /**
     * Injected key-value cache; the login record is read from it under the keep-key built from
     * "UserInfo".
     */
    @Inject
    lateinit var cache: Cache<String, Any>

    //缓存登录信息
    private var userInfo: UserInfo? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Reads the kept login record once the lifecycle reaches ON_CREATE; the cast gives null
        // when nothing is stored under that key.
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
    }

    fun initWeb(webView: BridgeWebView) {
        //加载登录信息
        if (userInfo == null)
            // Retries the cache read when userInfo is still null, for example if initWeb runs
            // before ON_CREATE or the login was stored later.
            userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?

        webView.defaultHandler = DefaultHandler()
        // BridgeWebViewClient is subclassed rather than replaced, so the super calls keep the
        // bridge's own handling of JavaScript message URLs.
        webView.webViewClient = object : BridgeWebViewClient(webView) {
            override fun shouldOverrideUrlLoading(view: WebView, urls: String): Boolean {
                // With no attached view there is nothing to launch an activity from, so the URL
                // goes straight to the bridge's default handling.
                if (mRootView == null) return super.shouldOverrideUrlLoading(view, urls)
                when {
                    //处理拨打电话
                    urls.contains("tel:") -> {
                        // The test is contains, so "tel:" anywhere in the URL sends the whole URL
                        // to ACTION_DIAL; "tel:123" opens the dialer with 123 filled in, and
                        // returning true keeps the WebView from loading it.
                        val uri = Uri.parse(urls)
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = uri
                        mRootView.launchActivity(intent)
                        return true
                    }

                    else -> {
                        //处理邮件
                        val urlEmail = urls.replace("mailto:", "")
                        val p = Pattern.compile( // 正则表达式
                            "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"
                        )
                        val m = p.matcher(urlEmail)
                        // 判断是否构成邮箱地址
                        if (m.matches()) {
                            val email = Intent(Intent.ACTION_SEND)
                            val tos = arrayOf(urlEmail)
                            email.type = "plain/text"
                            // 设置邮件的收件人
                            email.putExtra(Intent.EXTRA_EMAIL, tos)
                            // 设置邮件的主题
                            email.putExtra(Intent.EXTRA_SUBJECT, "")
                            // 设置邮件的正文
                            email.putExtra(Intent.EXTRA_TEXT, "")
                            // 调用系统的邮件系统
                            mRootView.launchActivity(Intent.createChooser(email, "请选择邮件发送软件"))
                            return true
                        }

                        // For URLs without "mailto:", urlEmail is identical to urls, so ordinary
                        // links reach the bridge client unchanged.
                        return super.shouldOverrideUrlLoading(view, urlEmail)
                    }
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // 证书无效时拒绝加载
                handler.cancel()
            }
        }
        // Remote debugging is switched on only when the app's debuggable flag is set; in other
        // builds the global setting is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            (webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // 给webView注册处理函数
        registerHandler(webView)
    }

    // js调用java的方法
    private fun registerHandler(webView: BridgeWebView) {
        // js给java传递参数，java给js回调函数
        webView.defaultHandler = DefaultHandler()
        // handlerName 可以理解为 function名称
        webView.registerHandler("jumpPrototypeInfo", BridgeHandlerImpl("jumpPrototypeInfo"))
    }


    /**
     * Each bridge call overwrites this with its JavaScript callback, so only the latest one is
     * held.
     */
    private var callBackFunction: CallBackFunction? = null

    /**
     * 桥接处理
     */
    private inner class BridgeHandlerImpl(private val handlerName: String) : BridgeHandler {

        /**
         * An empty handlerName returns before the callback is stored; a name other than
         * "jumpPrototypeInfo" stores it and does nothing else.
         */
        override fun handler(data: String, function: CallBackFunction) {
            if (TextUtils.isEmpty(handlerName)) {
                return
            }
            callBackFunction = function
            when (handlerName) {
                //跳转到详情页面
                "jumpPrototypeInfo" -> try {
                    // Gson gives null for empty data, which ends the call; malformed JSON or a
                    // missing param throws and is caught below, and in neither case is the
                    // JavaScript callback answered.
                    val webMessage = gson.fromJson(data, WebMessage::class.java)
                        ?: return
                    PageUtils.jumpRouter(mAppManager.topActivity,webMessage.param.type,webMessage.param.content)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

}
