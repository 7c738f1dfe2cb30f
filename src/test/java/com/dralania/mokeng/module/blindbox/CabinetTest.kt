/*
 * Checks shipping from the blind-box cabinet. The first cabinet page's deliver button leads to
 * BlindBoxDealActivity, where one row is picked, then to BlindBoxOrderActivity and a pay
 * confirmation. The second page's deliver button instead shows only the empty-cabinet toast.
 * Robolectric doesn't run started activities, so each next screen is built from the intent that
 * TestSupport.nextStarted returns.
 */
package com.dralania.mokeng.module.blindbox

import android.view.View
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Shipping items from the blind-box cabinet: from the 背包 tab, items picked and shipped, the postage handed to the pay SDK. */
@RunWith(RobolectricTestRunner::class)
class CabinetTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Home's 背包 tab, logged in. */
    private fun openCabinet(): android.app.Activity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "背包")
        TestSupport.idle(1000)
        return main
    }

    /** The deliver button of the cabinet page [page]. */
    private fun deliver(main: android.app.Activity, page: Int): View {
        // The cabinet pages come from BackPackFragment's child fragment manager, and [page]
        // indexes them in that manager's order: in this data page 0 holds items and page 1 is
        // empty.
        val pages = main.supportFragmentManagerOf().fragments.first { it is com.dralania.mokeng.module.lucky.BackPackFragment }
            .childFragmentManager.fragments.filterIsInstance<BlindBoxCabinetFragment>()
        return pages[page].requireView().findViewById(R.id.blindbox_cabinet_deliver)
    }

    /**
     * Casts any Activity to FragmentActivity, which throws for an activity of another kind.
     */
    private fun android.app.Activity.supportFragmentManagerOf() = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager

    @Test
    fun shipItemsFromTheCabinet() {
        val main = openCabinet()
        deliver(main, 0).performClick()
        // nextStarted()!! fails the test if the deliver tap started no screen.
        val deal = Robolectric.buildActivity(BlindBoxDealActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        TestSupport.rows(deal.findViewById(R.id.blindbox_deal_recycler))[0].performClick()
        TestSupport.idle(300)
        deal.findViewById<View>(R.id.blindbox_deal_btn).performClick()
        val order = Robolectric.buildActivity(BlindBoxOrderActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        // One picked row becomes 共1件 on the order.
        assertTrue(TestSupport.texts(order.window.decorView).contains("共1件"))
        order.findViewById<View>(R.id.proto_order_submit).performClick()
        TestSupport.idle(800)
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "确认支付")
        TestSupport.idle(800)
        assertEquals(order.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyCabinetShipsNothing() {
        val main = openCabinet()
        deliver(main, 1).performClick()
        assertEquals(main.getString(R.string.no_dispose_product_in_cabinet), ShadowToast.getTextOfLatestToast())
    }
}
