/*
 * Drives the free lottery end to end under Robolectric: the shared test server is started once for
 * the class and routes are registered before each test. The test opens home, logs in, navigates to
 * the lottery home by its route path, and draws with the button. It then checks that the drawn
 * code is shown both in the popup and in the home's grid of codes, and that the button's label has
 * changed.
 */
package com.dralania.mokeng.module.freebuy

import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The free lottery: the free code is drawn and shown, and the button then asks for a share. */
@RunWith(RobolectricTestRunner::class)
class LotteryTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    @Test
    fun drawAFreeLotteryCode() {
        TestSupport.openHome()
        TestSupport.logIn()
        ARouter.getInstance().build("/PAGE/lottery/home").navigation()
        // The activity is built from the intent that the route navigation started, so it gets that
        // intent's extras; setup() takes it through create, start and resume.
        val home = Robolectric.buildActivity(LotteryHomeActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        // Gives the lottery home's requests time to answer before the button's label is read.
        TestSupport.idle(1000)
        val button = home.findViewById<TextView>(R.id.lottery_home_btn)
        assertEquals(home.getString(R.string.free_lottery), button.text.toString())
        button.performClick()
        // the drawn code pops up, and stands in the grid of codes
        val popup = TestSupport.start(LotteryCodeActivity::class.java).get()
        val code = popup.findViewById<TextView>(R.id.lottery_code_code).text.toString()
        // The non-empty check keeps a blank popup code from passing by matching a blank entry
        // among the grid's texts.
        assertTrue(code.isNotEmpty() && TestSupport.texts(home.findViewById(R.id.lottery_home_recycler_coupon)).contains(code))
        // After a draw, the same button changes from the free draw to the prompt to share for one
        // more code.
        assertEquals(home.getString(R.string.share_now_draw_code_add_one1), button.text.toString())
    }
}
