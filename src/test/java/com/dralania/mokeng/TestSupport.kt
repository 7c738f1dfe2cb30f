package com.dralania.mokeng

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.dralania.mokeng.server.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.animation.ValueAnimator
import java.time.Duration

/**
 * Test support: the stand-in backend on 127.0.0.1, with the app pointed at it; and the host's part
 * under Robolectric: with no dex to scan, ARouter finds no routes, so the generated roots are
 * registered the way the ARouter build plugin does, and ARouter's after-init runs again.
 */
object TestSupport {
    private var routesRegistered = false
    private var server: BackendServer? = null

    /**
     * Starts the stand-in backend once and points the app's URLs at it. The app reads them when its Application is
     * created, so tests call this from @BeforeClass.
     */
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

    /** Runs the main looper until the app starts an activity (at most [millis]); returns its intent. */
    fun nextStarted(millis: Long = 5000): Intent? {
        val end = System.currentTimeMillis() + millis
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (System.currentTimeMillis() < end) {
            app.nextStartedActivity?.let { return it }
            idle(50)
        }
        return null
    }

    /** Clicks every shown TextView under [root] whose text is [label]. */
    fun click(root: View, label: String) {
        if (root is TextView && root.isShown && root.text.toString() == label) root.performClick()
        if (root is ViewGroup) for (i in 0 until root.childCount) click(root.getChildAt(i), label)
    }

    /** The texts of the shown TextViews under [root], in layout order. */
    fun texts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun registerRoutes() {
        // ButterKnife re-enables taps through the main looper, which a test's end clears
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled").apply {
            isAccessible = true
            setBoolean(null, true)
        }
        // animations end at once: home's endless ticker of wins would keep the paused main looper busy for ever
        ValueAnimator.setDurationScale(0f)
        // ARouter is initialised once per process and keeps the first Application; each test has its own
        val context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        context.isAccessible = true
        context.set(null, RuntimeEnvironment.getApplication())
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
