package com.dralania.mokeng.app.video

import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the app's video cache proxy; init creates it once. proxy is null until init has run,
 * and keeps the type HttpProxyCacheServer gets from Java, so callers may check it for null or
 * use it directly.
 */
class ProxyCache private constructor() {
    private val server = AtomicReference<HttpProxyCacheServer>()

    val proxy get() = server.get()

    @JvmName("proxyServer")
    fun getProxy() = server.get()

    companion object {
        private val instance = ProxyCache()

        @JvmStatic
        fun getInstance(): ProxyCache = instance

        @JvmStatic
        fun init(context: Context) {
            instance.server.compareAndSet(null, HttpProxyCacheServer(context.applicationContext))
        }
    }
}
