/*
 * Robolectric test of a refund request against a server started once for the class, with routes
 * registered before each test. After logging in, it opens order 2 through the detail route, as a
 * notice would, and follows the action button to the refund screen. Submitting without a reason
 * must be refused; after the first reason in the dialog is ticked, the same submit must succeed.
 */
package com.dralania.mokeng.module.buy

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Requesting a refund: from a paid order's action, a reason picked and the request sent. */
@RunWith(RobolectricTestRunner::class)
class RefundTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    @Test
    fun requestARefund() {
        TestSupport.openHome()
        TestSupport.logIn()
        // a paid order, as its notice opens it
        ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID", "2").navigation()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(1000)
        detail.findViewById<View>(R.id.order_detail_action_button).performClick()
        val refund = Robolectric.buildActivity(OrderRefundActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        // The header's right button submits the request, and with no reason picked it only shows a
        // toast.
        refund.findViewById<View>(R.id.header_right).performClick()
        assertEquals(refund.getString(R.string.no_refund_reason_added), ShadowToast.getTextOfLatestToast())
        TestSupport.idle(300)
        refund.findViewById<View>(R.id.order_refund_reason).performClick()
        TestSupport.idle(800)
        // the first reason's box
        TestSupport.find(ShadowDialog.getLatestDialog().window!!.decorView) { it.id == R.id.order_refund_reason_checkbox }!!.performClick()
        TestSupport.idle(300)
        refund.findViewById<View>(R.id.header_right).performClick()
        TestSupport.idle(800)
        assertEquals(refund.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast())
    }
}
