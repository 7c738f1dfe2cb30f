/*
 * Follows an accepted buy demand from its notice jump (action 32) to its history screen and then
 * to its balance order, and checks the submit rules there. openBalanceOrder builds each started
 * screen by hand from its recorded intent. It waits for that screen's data before the next tap, so
 * the order screen it returns already shows what the backend holds. One test pays with the
 * agreement ticked; the other shows what is refused without a phone or the agreement.
 */
package com.dralania.mokeng.module.mine

import android.view.View
import android.widget.EditText
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.app.utils.PageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Paying the balance of an accepted buy-demand: from its notice to the order, paid with the confirmed diamonds. */
@RunWith(RobolectricTestRunner::class)
class BuyDemandTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** The notice of an accepted buy demand (action 32), its detail, then its balance order. */
    private fun openBalanceOrder(): BuyDemandOrderActivity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // "2" is passed with the action as the id of the buy demand the notice points to.
        PageUtils.actionJump(main, 32, "2")
        val history = Robolectric.buildActivity(BuyDemandHistoryActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        // The second bottom button of the history screen starts the balance order.
        history.findViewById<View>(R.id.buy_demand_history_bottom_btn2).performClick()
        val order = Robolectric.buildActivity(BuyDemandOrderActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        return order
    }

    @Test
    fun payTheBalanceOfAnAcceptedBuyDemand() {
        val order = openBalanceOrder()
        // The agreement must be ticked before submitting; the second test shows the refusal when
        // it is not.
        order.findViewById<View>(R.id.proto_order_agreement_checkbox).performClick()
        // Cleared so the toast read after submitting is the payment's result.
        ShadowToast.reset()
        order.findViewById<View>(R.id.proto_order_submit).performClick()
        TestSupport.toast()
        // the confirmed diamonds are taken and the stand-in settles the order
        assertEquals(order.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast())
        // A paid order closes its screen.
        assertTrue(order.isFinishing)
    }

    @Test
    fun aPhoneAndTheAgreementAreNeeded() {
        val order = openBalanceOrder()
        // The phone field comes filled in, so the first refusal is about the agreement.
        order.findViewById<View>(R.id.proto_order_submit).performClick()
        assertEquals(order.getString(R.string.agree_agreement_first), ShadowToast.getTextOfLatestToast())
        // With the phone cleared and the agreement still unticked, the refusal is now about the
        // phone, so the phone is checked before the agreement.
        order.findViewById<EditText>(R.id.proto_order_supplement_phone).setText("")
        order.findViewById<View>(R.id.proto_order_submit).performClick()
        assertEquals(order.getString(R.string.fill_in_phone_number_to_receive_paid_notification), ShadowToast.getTextOfLatestToast())
    }
}
