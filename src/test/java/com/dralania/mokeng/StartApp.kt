package com.dralania.mokeng

import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.module.home.SplashActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README: `mvn test -Dtest=StartApp`): runs the app from its launcher under Robolectric, against
 * the stand-in backend, accepts the agreement and prints what the home screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Test
    fun start() {
        TestSupport.registerRoutes()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        val main = Robolectric.buildActivity(MainActivity::class.java, TestSupport.nextStarted()).setup().get()
        TestSupport.idle(4000)
        println("Home screen shows: " + TestSupport.texts(main.window.decorView).joinToString(" | "))
    }
}
