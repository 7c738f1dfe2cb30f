package com.dralania.mokeng

import android.os.Looper
import com.alibaba.android.arouter.core.LogisticsCenter
import com.dralania.mokeng.server.BackendServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test support: the stand-in backend on 127.0.0.1, with the app pointed at it; and the host's part
 * under Robolectric: with no dex to scan, ARouter finds no routes, so the generated roots are
 * registered the way the ARouter build plugin does, and ARouter's after-init runs again.
 */
object TestSupport {
    private var routesRegistered = false
    private var server: BackendServer? = null

    /** Starts the stand-in backend once and points the app's URLs at it. */
    fun startServer() {
        if (server != null) return
        server = BackendServer.start(0).also {
            System.setProperty("mokeng.server", it.baseUrl())
            System.setProperty("mokeng.socket", it.socketUrl())
        }
    }

    /** Runs the main looper for [millis] of clock time, so timers and server answers arrive. */
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun registerRoutes() {
        if (routesRegistered) return
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (module in listOf("arouterapi", "app")) {
            for (kind in listOf("Root", "Interceptors", "Providers")) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$$kind$$$module")
            }
        }
        val afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
        afterInit.isAccessible = true
        afterInit.invoke(null)
        routesRegistered = true
    }
}
