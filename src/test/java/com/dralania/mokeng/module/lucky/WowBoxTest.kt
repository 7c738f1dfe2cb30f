package com.dralania.mokeng.module.lucky

import android.view.View
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.product.BountyMKResultActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Opening a Wow赏 box: from home's buy button, through the order dialog, paid from the balance, to the result. */
@RunWith(RobolectricTestRunner::class)
class WowBoxTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Home's buy button, logged in: the order sheet once its coupon and balance have loaded. */
    private fun openOrderSheet(): View {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        main.findViewById<View>(R.id.btn_buy).performClick()
        TestSupport.idle(1500)
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun openAWowBox() {
        val sheet = openOrderSheet()
        // the balance pays what the coupon leaves
        sheet.findViewById<View>(R.id.proto_order_money_checkbox).performClick()
        sheet.findViewById<View>(R.id.moli_buy_buy).performClick()
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "确认支付")
        val result = TestSupport.nextStarted(8000)!!
        assertEquals(BountyMKResultActivity::class.java.name, result.component!!.className)
    }

    @Test
    fun aConfirmedAmountCannotBeChanged() {
        val sheet = openOrderSheet()
        sheet.findViewById<View>(R.id.proto_order_money_checkbox).performClick()
        sheet.findViewById<View>(R.id.proto_order_money_checkbox).performClick()
        assertEquals(sheet.context.getString(R.string.amount_confirmed_cannot_modified), ShadowToast.getTextOfLatestToast())
    }
}
