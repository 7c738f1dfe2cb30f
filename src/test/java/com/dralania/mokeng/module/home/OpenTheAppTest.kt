/*
 * Checks the app's opening path: SplashActivity shows an agreement dialog, and declining it
 * finishes the splash while accepting it starts MainActivity. The openHome helper writes the
 * review switch into shared preferences after the splash has routed but before MainActivity is
 * built. Home therefore reads the value the test chose: 0 gives five tabs and 1 gives three. Other
 * tests check the price of the first box and that two back presses leave for the launcher.
 */
package com.dralania.mokeng.module.home

import android.widget.TextView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.jess.arms.utils.DataHelper
import com.next.easynavigation.view.EasyNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import android.view.KeyEvent
import org.robolectric.Shadows.shadowOf

/** Opening the app: the agreement on first start, then home with its tabs. */
@RunWith(RobolectricTestRunner::class)
class OpenTheAppTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Accepts the agreement and opens the screen the splash routes to. */
    private fun openHome(examineSwitch: Int): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "同意")
        val next = TestSupport.nextStarted()!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // This must come before MainActivity is built below, because home reads the switch while
        // it sets up its tabs.
        DataHelper.setIntergerSF(splash, "SP_Examine_Switch", examineSwitch)
        // Building from the splash's own intent gives home the same extras as a real start.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Lets home's server requests answer before the tests read the tabs and the buy button.
        TestSupport.idle(1500)
        return main
    }

    /**
     * Counts the fragments the navigation bar holds, which is the number of tabs home set up.
     */
    private fun tabCount(main: MainActivity) = main.findViewById<EasyNavigationBar>(R.id.navigationBar).fragmentList.size

    @Test
    fun decliningTheAgreementClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "不同意")
        assertTrue(splash.isFinishing)
    }

    @Test
    fun acceptingReachesHomeWithFiveTabsAndTheServersBoxes() {
        val main = openHome(0)
        assertEquals(5, tabCount(main))
        // the first box of the data file's Wow赏 list (presentPrice 19.0) is selected
        assertEquals("¥19 立即开箱", main.findViewById<TextView>(R.id.btn_buy).text.toString())
    }

    @Test
    fun reviewModeShowsThreeTabs() {
        assertEquals(3, tabCount(openHome(1)))
    }

    @Test
    fun backTwiceLeavesForTheLauncher() {
        val main = openHome(0)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press does not leave; it only shows the hint toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(main.getString(R.string.press_again_to_return_to_launcher), ShadowToast.getTextOfLatestToast())
        // A second press, with no idle between the two, goes on to leave.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // Leaving starts an intent in the home category, so the app goes to the launcher rather
        // than only finishing.
        assertTrue(shadowOf(main).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }
}
