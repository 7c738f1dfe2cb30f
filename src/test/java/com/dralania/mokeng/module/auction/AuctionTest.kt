package com.dralania.mokeng.module.auction

import android.view.View
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.utils.PageUtils
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Joining an auction: agree, pay the bond from the balance, then bid in the hall. */
@RunWith(RobolectricTestRunner::class)
class AuctionTest {

    /**
     * The backend starts once per class, so every test here sees what earlier tests wrote to it,
     * such as a paid bond or a placed bid.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** From a banner (code 8) to the auction, through its agreement and the bond paid from the balance, into the hall. */
    private fun openBiddingHall(): AuctionBiddingHallActivity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // jumpRouter only starts an intent, and the next line collects it with nextStarted.
        // Nothing else may start an activity between the two calls, or the wrong intent is built.
        PageUtils.jumpRouter(main, 8, "1")
        val auction = Robolectric.buildActivity(AuctionActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        // The same bottom button leads to the agreement while the bond is unpaid. It is pressed
        // again after payment and then leads to the hall.
        auction.findViewById<View>(R.id.auction_detail_bottom).performClick()
        val agreement = Robolectric.buildActivity(AuctionAgreementActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        agreement.findViewById<View>(R.id.auction_agreement_agr).performClick()
        TestSupport.idle(800)
        // dialog() is looked up again for each action because it returns whichever dialog was
        // shown last, and the reserve dialog's button leads on to the payment dialog.
        dialog().findViewById<View>(R.id.proto_reserve_dialog_button).performClick()
        TestSupport.click(dialog(), "确认支付")
        TestSupport.idle(800)
        // Checking the toast here makes a failed payment fail the test at this step, instead of
        // later as a missing hall intent.
        assertEquals(auction.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast())
        auction.findViewById<View>(R.id.auction_detail_bottom).performClick()
        val hall = Robolectric.buildActivity(AuctionBiddingHallActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        return hall
    }

    @Test
    fun getAuctionReminders() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        PageUtils.jumpRouter(main, 8, "1")
        val auction = Robolectric.buildActivity(AuctionActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        // The first tap sets the reminder and reports it in a dialog. The second tap on the same
        // view cancels it and reports by toast, so the two results are read from different places.
        auction.findViewById<View>(R.id.auction_detail_remind).performClick()
        TestSupport.idle(800)
        assertTrue(TestSupport.texts(dialog()).contains(auction.getString(R.string.remind_setting_success)))
        auction.findViewById<View>(R.id.auction_detail_remind).performClick()
        TestSupport.idle(800)
        assertEquals(auction.getString(R.string.cancel_remind_setting_success), ShadowToast.getTextOfLatestToast())
    }

    /** Types [amount] into the custom-bid dialog. */
    private fun customBid(hall: AuctionBiddingHallActivity, amount: String) {
        hall.findViewById<View>(R.id.auction_bidding_money).performClick()
        dialog().findViewById<EditText>(R.id.edit_content).setText(amount)
        dialog().findViewById<View>(R.id.btn_pos).performClick()
    }

    @Test
    fun joinAnAuction() {
        val hall = openBiddingHall()
        customBid(hall, "100")
        // An accepted amount is followed by a second dialog, which is confirmed with 确定.
        TestSupport.click(dialog(), "确定")
        TestSupport.idle(800)
        assertEquals(hall.getString(R.string.bid_success), ShadowToast.getTextOfLatestToast())
        // The price text is cut down to digits and dots, and a trailing ".0" is removed, so
        // "¥100.0" compares as "100".
        assertEquals("100", hall.findViewById<TextView>(R.id.auction_bidding_price_now).text.toString().filter { it.isDigit() || it == '.' }.removeSuffix(".0"))
    }

    @Test
    fun aBidUnderTheStepIsRefused() {
        val hall = openBiddingHall()
        customBid(hall, "20")
        // No idle follows the submit, yet the refusal text is already in the latest dialog, so
        // this check runs as soon as the bid is submitted.
        assertTrue(TestSupport.texts(dialog()).contains(hall.getString(R.string.lower_than_increase_price)))
    }
}
