/*
 * Sets up app-wide services when the application starts, plugged into the framework through
 * AppLifecycles and also supplying CameraX settings through CameraXConfig.Provider. The
 * constructor registers default pull-to-refresh views. onCreate stores the application, starts a
 * background thread for most library setup, then, on the calling thread, restores a cached user
 * into the app component and initializes ARouter. mApplication is set first in onCreate because
 * the user lookup below reads it.
 */
package com.dralania.mokeng.app.config.lifecyclesOptioins

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.jess.arms.base.delegate.AppLifecycles
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.app.dao.DaoManager
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.SearchPoint
import com.dralania.mokeng.app.utils.ShareListener
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.DesignLottieHeadRefresh
import com.dralania.mokeng.app.utils.network.NetWorkMonitorManager
import com.dralania.mokeng.app.utils.oss.OssConfig
import com.dralania.mokeng.app.utils.oss.OssService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.uuzuche.lib_zxing.activity.ZXingLibrary

import io.reactivex.plugins.RxJavaPlugins

import kotlin.concurrent.thread

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class MyAppLifecycle : AppLifecycles, CameraXConfig.Provider {

    private var mApplication: Application? = null

    /**
     * Runs at construction, before onCreate, so these defaults are in place for every
     * SmartRefreshLayout created later that sets no header or footer of its own.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            DesignLottieHeadRefresh(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context)
        }
    }

    override fun onCreate(application: Application) {
        mApplication = application
        // thread {} starts the new thread at once and onCreate does not wait for it, so the order
        // between this block and the code after it is not fixed.
        thread {
            initTimber()
            SearchPoint.setContext(application)
            DaoManager.getInstance().init(application)       // 1、数据库初始化
            NetWorkMonitorManager.getInstance().init(application)      // 2、网络监听注册
            ShareListener.getInstance()     // 3、分享接口通知注册
                .setAppComponent(ArmsUtils.obtainAppComponentFromContext(application))
            initUrlManager()
            initOss()
            ZXingLibrary.initDisplayOpinion(application)
            customAdaptForExternal()
            // With a handler installed, RxJava errors that cannot be delivered come here instead
            // of being rethrown; the lambda only reads the message.
            RxJavaPlugins.setErrorHandler { throwable ->
                throwable?.message
            }

            AdapterDataFactory.setMContext(application)
        }
        // Returns null when nothing is stored under "SP_UserInfo"; the cast throws if a different
        // type is stored there.
        val userInfo = DataHelper.getDeviceData(
            mApplication as Context,
            "SP_UserInfo"
        ) as UserInfo?
        userInfo?.let {
            // Only a user with ryToken, id and token all non-empty is cached; otherwise nothing is
            // stored.
            if (it.ryToken.isNullOrEmpty() || it.id.isNullOrEmpty() || it.token.isNullOrEmpty()) {
            } else {
                ArmsUtils.obtainAppComponentFromContext(mApplication as Context).extras().put(
                    IntelligentCache.getKeyOfKeep("UserInfo"),
                    it
                )
            }
        }
        initARouter(application)
    }

    private fun initTimber() {
    }

    private fun customAdaptForExternal() {
    }


    override fun attachBaseContext(base: Context) {
    }

    override fun onTerminate(application: Application) {
    }

    private fun initOss() {
        val credentialProvider: OSSCredentialProvider = OssConfig.DefaultPlainTextAKSKCredentialProvider(
            "YOUR_ACCESS_KEY_ID",
            "YOUR_ACCESS_KEY_SECRET"
        )
        val ossConfig = OssConfig.Builder(
            System.getProperty("mokeng.server")?.trimEnd('/') ?: "http://oss-cn-beijing.aliyuncs.com",
            "oqwj",
            credentialProvider
        ).build()
        OssService.init(ossConfig)
    }

    private fun initARouter(application: Application) {
        ARouter.init(application)
    }

    private fun initUrlManager() {
        RetrofitUrlManager.getInstance().setDebug(false)
        // When "mokeng.server" is set, both domains point to that same value, untrimmed; only when
        // it is unset does each keep its own default.
        RetrofitUrlManager.getInstance().putDomain("URL_KuaiDi", System.getProperty("mokeng.server") ?: "http://www.kuaidi100.com/")
        RetrofitUrlManager.getInstance().putDomain("URL_BaiDu", System.getProperty("mokeng.server") ?: "http://api.map.baidu.com/")
    }

    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }

    /**
     * Matches each running process's pid against this process's pid and returns the first match's
     * name, or null if none matches.
     */
    private fun getProcessName(context: Context): String? {
        //拿到当前进程名称
        var processName: String? = null
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in am.runningAppProcesses) {
            if (process.pid == Process.myPid()) {
                processName = process.processName
                break
            }
        }
        return processName
    }
}
