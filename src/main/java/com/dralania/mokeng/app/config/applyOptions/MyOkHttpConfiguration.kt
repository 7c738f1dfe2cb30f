/*
 * Tunes the shared OkHttp client with HTTP/1.1 only, a larger connection pool, a thread-per-call
 * dispatcher with raised limits, progress and base-URL hooks, and direct connections that bypass
 * any system proxy.
 */
package com.dralania.mokeng.app.config.applyOptions

import android.content.Context

import com.jess.arms.di.module.ClientModule

import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.io.IOException

import me.jessyan.progressmanager.ProgressManager
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.internal.Util

class MyOkHttpConfiguration :ClientModule.OkhttpConfiguration {
    override fun configOkhttp(context: Context, builder: OkHttpClient.Builder) {
        val protocols = listOf(Protocol.HTTP_1_1)
        builder.protocols(protocols)

        // Keeps up to 32 idle connections and evicts each one after 5 idle minutes.
        builder.connectionPool(ConnectionPool(32,5, TimeUnit.MINUTES))

        // With no core threads and a SynchronousQueue, each call is handed straight to an idle or
        // new thread, and threads end after 60 idle seconds; the threads are non-daemon.
        val dispatcher = Dispatcher(ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            Util.threadFactory("OkHttp Dispatcher", false)
        ))

        // Up to 100 calls run at once, and all of them may go to the same host.
        dispatcher.maxRequests = 100
        dispatcher.maxRequestsPerHost = 100

        builder.dispatcher(dispatcher)

        // Both managers must receive the builder here, because a client that has already been
        // built does not pick up later builder changes.
        ProgressManager.getInstance().with(builder)
        RetrofitUrlManager.getInstance().with(builder)

        // always connect directly, ignoring any system proxy
        builder.proxySelector(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                return listOf(Proxy.NO_PROXY)
            }

            // Left empty, since with NO_PROXY there is no other route to record a failure against.
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}

        })
    }


}
