package com.dralania.mokeng.app.utils

import android.view.View
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.module.newversion.ProtoListActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Opening a page from a server code: the launch ad kept from the last start opens the page its code names. */
@RunWith(RobolectricTestRunner::class)
class PageUtilsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    @Test
    fun theLaunchAdOpensItsPage() {
        val first = TestSupport.openHome()
        TestSupport.idle(1500) // the next launch's ad is fetched and kept
        val again = Robolectric.buildActivity(MainActivity::class.java, first.intent).setup().get()
        TestSupport.idle(300)
        val mask = again.findViewById<View>(R.id.fl_mask)
        assertEquals(View.VISIBLE, mask.visibility)
        mask.performClick()
        val page = TestSupport.nextStarted()!!
        // code 12: the proto list of the ad's content
        assertEquals(ProtoListActivity::class.java.name, page.component!!.className)
        assertEquals("1", page.getStringExtra("KEY_ID"))
    }
}
