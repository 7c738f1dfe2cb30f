package com.dralania.mokeng

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * The host's part under Robolectric: with no dex to scan, ARouter finds no routes, so the generated
 * roots are registered the way the ARouter build plugin does, and ARouter's after-init runs again.
 */
object TestSupport {
    private var routesRegistered = false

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
