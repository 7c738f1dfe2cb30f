/*
 * Buys the black card in the VIP centre and checks that the pay SDK's answer reaches the user. The
 * test logs in, opens the centre by its route as the order screens do, opens the payment sheet,
 * picks Alipay and confirms, and the toast must be the ali_pay_failed string.
 */
package com.dralania.mokeng.module.vip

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

/** The VIP centre: the black card is bought through the pay SDK, whose answer the sheet shows. */
@RunWith(RobolectricTestRunner::class)
class VipTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    @Test
    fun buyTheBlackCard() {
        TestSupport.openHome()
        TestSupport.logIn()
        // as the order screens open it for members' prices
        ARouter.getInstance().build("/PAGE/vip/center").navigation()
        // The route only starts an activity, so the test builds VipCenterActivity itself from the
        // intent that was started, with setup running its lifecycle up to resumed.
        val vip = Robolectric.buildActivity(VipCenterActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        vip.findViewById<View>(R.id.vip_center_pay).performClick()
        TestSupport.idle(300)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewById<View>(R.id.order_pay_ali_layout).performClick()
        // Toasts are cleared after the method is picked, so the check reads only the toast of the
        // payment attempt.
        ShadowToast.reset()
        sheet.findViewById<View>(R.id.product_pay_sure).performClick()
        TestSupport.toast()
        assertEquals(vip.getString(R.string.ali_pay_failed), ShadowToast.getTextOfLatestToast())
    }
}
