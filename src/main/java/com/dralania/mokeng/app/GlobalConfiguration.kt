/*
 * Supplies the app's settings to the framework through ConfigModule. applyOptions fills the
 * GlobalConfigModule builder with these values: the base URL; the Retrofit, RxCache, OkHttp and
 * Gson customisations; the global HTTP handler; the response error listener; Glide as image
 * loader; the cache directory; and the HTTP log level. The three inject methods append callbacks
 * to lists that the framework owns and later invokes during the application, activity and fragment
 * lifecycles.
 */
package com.dralania.mokeng.app

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.jess.arms.base.delegate.AppLifecycles
import com.jess.arms.di.module.GlobalConfigModule
import com.jess.arms.http.imageloader.glide.GlideImageLoaderStrategy
import com.jess.arms.http.log.RequestInterceptor
import com.jess.arms.integration.ConfigModule
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.app.config.applyOptions.MyGlobalHttpHandler
import com.dralania.mokeng.app.config.applyOptions.MyGsonConfiguration
import com.dralania.mokeng.app.config.applyOptions.MyOkHttpConfiguration
import com.dralania.mokeng.app.config.applyOptions.MyResponseErrorListener
import com.dralania.mokeng.app.config.applyOptions.MyRetrofitConfiguration
import com.dralania.mokeng.app.config.applyOptions.MyRxCacheConfiguration
import com.dralania.mokeng.app.config.lifecyclesOptioins.MyAppLifecycle
import com.dralania.mokeng.app.utils.ActivityLifeCycle
import java.io.File

class GlobalConfiguration : ConfigModule {
    override fun applyOptions(context: Context, builder: GlobalConfigModule.Builder) {
        // Retrofit services resolve their relative paths against this base URL; the system property
        // "mokeng.server" points the app at another server.
        builder.baseurl(System.getProperty("mokeng.server") ?: "https://app.example/")
        builder.retrofitConfiguration(MyRetrofitConfiguration())
        builder.rxCacheConfiguration(MyRxCacheConfiguration())
        // The HTTP handler is the only option built with the context passed to applyOptions.
        builder.globalHttpHandler(MyGlobalHttpHandler(context))
        builder.responseErrorListener(MyResponseErrorListener())
        builder.imageLoaderStrategy(GlideImageLoaderStrategy())
        builder.okhttpConfiguration(MyOkHttpConfiguration())
        // 缓存文件目录：缓存根目录下的 rxCache 子文件夹
        builder.cacheFile(File(DataHelper.getCacheFile(context), "rxCache"))
        builder.gsonConfiguration(MyGsonConfiguration())
        // RequestInterceptor logs HTTP traffic at the RESPONSE level chosen here.
        builder.printHttpLogLevel(RequestInterceptor.Level.RESPONSE)
    }

    /**
     * Entries are appended, so any lifecycles already in the list keep their place ahead of
     * MyAppLifecycle.
     */
    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<AppLifecycles>) {
        // AppLifecycles 的所有方法都会在基类Application的对应的生命周期中被调用,所以在对应的方法中可以扩展一些自己需要的逻辑
        // 可以根据不同的逻辑添加多个实现类
        lifecycles.add(MyAppLifecycle())
    }

    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {
        // ActivityLifecycleCallbacks 的所有方法都会在Activity(包括三方库)的对应的生命周期中被调用,所以在对应的方法中可以扩展一些自己需要的逻辑
        // 可以根据不同的逻辑添加多个实现类
        lifecycles.add(ActivityLifeCycle())
    }

    /**
     * No fragment callbacks are registered, so the list is left as it was received.
     */
    override fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {
    }
}
