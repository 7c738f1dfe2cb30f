/*
 * Covers the lucky-box screens opened from home under Robolectric. A test reaches a box by tapping
 * home's centre box after some arrow taps, or by PageUtils.jumpRouter with 7 and an id, and then
 * presses its buy button. The 一番赏 tests follow a draw from BountyMK1Activity through
 * BountyOrderActivity and back, reading the remaining count from the buy button. Other tests check
 * that the order needs the agreement, that sold-out or ticket-bound boxes start nothing, and that
 * a 魔力赏 purchase reaches its result screen. Login comes after home opens and before a box is
 * tapped; the logged-out test skips it.
 */
package com.dralania.mokeng.module.product

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The lucky boxes opened from home: play 一番赏 (the mokeng1 screen) and open a 魔力赏 box (mokeng). */
@RunWith(RobolectricTestRunner::class)
class BountyTest {

    /**
     * Runs once for the whole class; every test below talks to this server.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Registered before every test, so each test starts from the same routes.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Taps the box shown in the middle of home's Wow赏 tab, after [next] taps of its right arrow. */
    private fun tapHomeBox(main: MainActivity, next: Int = 0) {
        // Each arrow tap is followed by an idle, so the carousel settles before the next tap and
        // before the centre box is read.
        repeat(next) {
            main.findViewById<View>(R.id.btn_right).performClick()
            TestSupport.idle(300)
        }
        val center = main.findViewById<RecyclerView>(R.id.recycler_center)
        // The tap goes to the image of the centre recycler's first child. With next = 0, that
        // opens the 魔力赏 box used by the tests below; with next = 1, it opens the 一番赏.
        center.getChildAt(0).findViewById<View>(R.id.image).performClick()
    }

    /** The 一番赏 of home's second box, logged in. */
    private fun openYiFanShang(): Pair<MainActivity, BountyMK1Activity> {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        tapHomeBox(main, 1)
        return main to TestSupport.open(BountyMK1Activity::class.java)
    }

    /**
     * The button text holds the price and the draws left, for example "¥29 剩余75/80", which the
     * tests match or parse.
     */
    private fun buyButton(activity: Activity) = activity.findViewById<TextView>(R.id.btn_buy).text.toString()

    @Test
    fun openTheMokeng1Screen() {
        val (_, bounty) = openYiFanShang()
        assertEquals("name 2", bounty.findViewById<TextView>(R.id.bounty_name).text.toString())
        // Only the number of draws left may vary; the price of 29 and the total of 80 are fixed by
        // the pattern.
        assertTrue(buyButton(bounty).matches(Regex("¥29 剩余\\d+/80")))
        val skus = bounty.findViewById<RecyclerView>(R.id.bounty_sku_recycler).adapter as BaseQuickAdapter<*, *>
        // Each adapter item is cast to LuckType, so an item of any other type fails the test with
        // ClassCastException.
        assertEquals(listOf("skuProperties 1", "skuProperties 2"), skus.data.map { (it as LuckType).skuProperties })
    }

    @Test
    fun playYiFanShang() {
        val (main, bounty) = openYiFanShang()
        // The count is the text between 剩余 and the slash: "¥29 剩余75/80" gives "75", which becomes
        // 75.
        val left = buyButton(bounty).substringAfter("剩余").substringBefore("/").toInt()
        bounty.findViewById<View>(R.id.btn_buy).performClick()
        val order = TestSupport.open(BountyOrderActivity::class.java)
        assertEquals("1", order.findViewById<TextView>(R.id.bounty_order_count).text.toString())
        assertEquals("name 2", order.findViewById<TextView>(R.id.bounty_order_name).text.toString())
        // the balance pays what the coupon leaves, under the agreement
        order.findViewById<View>(R.id.proto_order_money_checkbox).performClick()
        order.findViewById<View>(R.id.bounty_order_checkbox).performClick()
        order.findViewById<View>(R.id.bounty_order_submit).performClick()
        TestSupport.idle(1000)
        // A finishing order page is taken as the sign that the submit went through.
        assertTrue(order.isFinishing)
        // opened again, the 一番赏 has one draw fewer
        tapHomeBox(main)
        // With 75 read before the draw, the reopened button must now read "¥29 剩余74/80".
        assertEquals("¥29 剩余${left - 1}/80", buyButton(TestSupport.open(BountyMK1Activity::class.java)))
    }

    @Test
    fun theCheckoutNeedsTheAgreement() {
        val (_, bounty) = openYiFanShang()
        bounty.findViewById<View>(R.id.btn_buy).performClick()
        val order = TestSupport.open(BountyOrderActivity::class.java)
        // Submitting with neither box checked is refused with a toast, and the page stays open.
        order.findViewById<View>(R.id.bounty_order_submit).performClick()
        assertEquals(order.getString(R.string.agree_to_pay_agreement_first), ShadowToast.getTextOfLatestToast())
        assertFalse(order.isFinishing)
    }

    @Test
    fun aSoldOutOrTicketBoundYiFanShangIsNotOrdered() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // sold out: the tap does nothing
        PageUtils.jumpRouter(main, 7, "4")
        val soldOut = TestSupport.open(BountyMK1Activity::class.java)
        soldOut.findViewById<View>(R.id.btn_buy).performClick()
        // A null result after waiting 1500 ms means the tap started no activity.
        assertNull(TestSupport.nextStarted(1500))
        // bound to tickets the user has none of: the ticket dialog, not the order page
        PageUtils.jumpRouter(main, 7, "3")
        val ticketBound = TestSupport.open(BountyMK1Activity::class.java)
        ticketBound.findViewById<View>(R.id.btn_buy).performClick()
        TestSupport.idle(800)
        // The dialog must contain lottery_times formatted with 0, the number of tickets this user
        // holds.
        assertTrue(TestSupport.texts(dialog()).contains(ticketBound.getString(R.string.lottery_times, 0)))
        assertNull(TestSupport.nextStarted(500))
    }

    @Test
    fun openAMoLiBox() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        tapHomeBox(main)
        val box = TestSupport.open(BountyMKActivity::class.java)
        assertEquals("name 1", box.findViewById<TextView>(R.id.bounty_name).text.toString())
        box.findViewById<View>(R.id.btn_buy).performClick()
        // The buy tap gets a longer idle before the sheet is taken as the latest dialog.
        TestSupport.idle(1500)
        val sheet = dialog()
        sheet.findViewById<View>(R.id.proto_order_money_checkbox).performClick()
        sheet.findViewById<View>(R.id.moli_buy_buy).performClick()
        // A second dialog follows the sheet and is confirmed by its text. The result screen is
        // then awaited for up to 8000 ms, and only its class name is checked.
        TestSupport.click(dialog(), "确认支付")
        val result = TestSupport.nextStarted(8000)!!
        assertEquals(BountyMKResultActivity::class.java.name, result.component!!.className)
    }

    @Test
    fun openingABoxLoggedOutStartsLogin() {
        // There is no logIn here, so the same buy tap on the first home box starts LoginActivity
        // instead of a purchase.
        val main = TestSupport.openHome()
        tapHomeBox(main)
        val box = TestSupport.open(BountyMKActivity::class.java)
        box.findViewById<View>(R.id.btn_buy).performClick()
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
    }
}
