package com.dralania.mokeng

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.dralania.mokeng.server.BackendServer
import com.jess.arms.utils.DataHelper
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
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
     * Starts the stand-in backend afresh (so that one test class's writes don't reach the next) and points the
     * app's URLs at it. The app reads them when its Application is created, so tests call this from @BeforeClass.
     */
    fun startServer() {
        server?.stop()
        server = BackendServer.start(0).also {
            System.setProperty("mokeng.server", it.baseUrl())
            System.setProperty("mokeng.socket", it.socketUrl())
        }
    }

    /** Changes the stand-in backend's records as the backend itself would (a venue's scan, a new release). */
    @Suppress("UNCHECKED_CAST")
    fun backend(change: (Map<String, List<MutableMap<String, Any>>>) -> Unit) {
        val data = BackendServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(server)!!
        val records = data.javaClass.getDeclaredField("records").apply { isAccessible = true }.get(data) as Map<String, List<MutableMap<String, Any>>>
        synchronized(data) { change(records) }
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

    /** Checks that the app started [screen], opens it and lets it load for [millis]. */
    fun <T : android.app.Activity> open(screen: Class<T>, millis: Long = 800): T = start(screen, millis = millis).get()

    /** Checks that [intent] (by default the next one the app starts) is for [screen], opens it and lets it load for [millis]. */
    fun <T : android.app.Activity> start(screen: Class<T>, intent: Intent? = nextStarted(), millis: Long = 800): ActivityController<T> {
        org.junit.Assert.assertEquals(screen.name, intent!!.component!!.className)
        val controller = Robolectric.buildActivity(screen, intent).setup()
        idle(millis)
        return controller
    }

    /** Runs the main looper until a toast shows (at most [millis]); returns its text. */
    fun toast(millis: Long = 8000): CharSequence? {
        val end = System.currentTimeMillis() + millis
        while (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) idle(200)
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
    }

    /** Clicks every shown TextView under [root] whose text is [label] (or its clickable parent, as a tap does). */
    fun click(root: View, label: String) {
        if (root is TextView && root.isShown && root.text.toString() == label) {
            var target: View = root
            while (!target.isClickable && target.parent is View) target = target.parent as View
            target.performClick()
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) click(root.getChildAt(i), label)
    }

    /** The first view under [root] that [test] accepts. */
    fun find(root: View, test: (View) -> Boolean): View? = when {
        test(root) -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /** The texts of the shown TextViews under [root], in layout order. */
    fun texts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The content of the dialog shown last. */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** The item views of [list], each scrolled into place so that it is bound. */
    fun rows(list: androidx.recyclerview.widget.RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.scrollToPosition(it)
        idle(50)
        list.findViewHolderForAdapterPosition(it)!!.itemView
    }

    /** Starts the app from its launcher, accepts the agreement and opens the home it routes to. */
    fun openHome(examineSwitch: Int = 0): com.dralania.mokeng.module.home.MainActivity {
        val splash = Robolectric.buildActivity(com.dralania.mokeng.module.home.SplashActivity::class.java).setup().get()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        val next = nextStarted()!!
        DataHelper.setIntergerSF(splash, "SP_Examine_Switch", examineSwitch)
        val main = Robolectric.buildActivity(com.dralania.mokeng.module.home.MainActivity::class.java, next).setup().get()
        idle(1500)
        return main
    }

    /** The detail of product [id], opened by its class under its route's key (nothing in the app starts it), loaded for [millis]. */
    fun productDetail(id: String, millis: Long = 1500): com.dralania.mokeng.module.product.ProductDetailActivity {
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), com.dralania.mokeng.module.product.ProductDetailActivity::class.java.name)
            .putExtra("KEY_ID", id)
        val detail = Robolectric.buildActivity(com.dralania.mokeng.module.product.ProductDetailActivity::class.java, intent).setup().get()
        idle(millis)
        return detail
    }

    /** Taps the [n]th shown view reading [label] under [root]. */
    fun tapNth(root: View, label: String, n: Int) {
        val all = mutableListOf<View>()
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.toString() == label) all.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        all[n].performClick()
    }

    /** On a product's [detail], 立即购买 with [colour] picked at both levels of the SKU sheet and confirmed: the order sheet shows. */
    fun chooseSku(detail: android.app.Activity, colour: String) {
        detail.findViewById<View>(com.dralania.mokeng.R.id.product_detail_buy).performClick()
        idle(800)
        tapNth(dialog(), colour, 0)
        idle(300)
        tapNth(dialog(), colour, 1)
        idle(300)
        dialog().findViewById<View>(com.dralania.mokeng.R.id.product_sku_sure).performClick()
        idle(2000)
    }

    /** Logs in through the app's SMS code page with the stand-in's code. */
    fun logIn(phone: String = "13900000001") {
        val intent = Intent().putExtra("KEY_ID", phone)
            .setClassName(RuntimeEnvironment.getApplication(), "com.dralania.mokeng.module.login.BandPhoneSmsActivity")
        val page = Robolectric.buildActivity(com.dralania.mokeng.module.login.BandPhoneSmsActivity::class.java, intent).setup().get()
        page.findViewById<android.widget.EditText>(com.dralania.mokeng.R.id.et_code).setText("123456")
        nextStarted()
    }

    fun registerRoutes() {
        // ButterKnife re-enables taps through the main looper, which a test's end clears
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled").apply {
            isAccessible = true
            setBoolean(null, true)
        }
        // the app's double-tap guard keeps the last tap's time, which is ahead of the next test's clock
        Class.forName("com.dralania.mokeng.app.utils.DoubleUtils").getDeclaredField("lastClickTime").apply {
            isAccessible = true
            setLong(null, 0L)
        }
        // the event bus is one per process: the screens of earlier tests, never destroyed, would still get posts
        Class.forName("org.simple.eventbus.EventBus").getDeclaredField("sDefault").apply {
            isAccessible = true
            set(null, null)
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
