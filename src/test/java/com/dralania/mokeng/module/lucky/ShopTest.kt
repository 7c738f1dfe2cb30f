/*
 * Drives the logged-in home screen through the shop tab, the ranking screen and 我的's gift-code
 * dialog, and through 我的's box-record and coupon tiles. Each check compares what a screen shows
 * with the test backend's records. The server starts once per class, routes are registered again
 * before each test, and every test logs in from a fresh home screen before tapping. Both helpers
 * follow one order: switch to 我的, wait for the tab, then tap. redeem also clears the toast record
 * right before its last tap, so any toast a test reads afterwards comes from that tap.
 */
package com.dralania.mokeng.module.lucky

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.module.mine.MineCardActivity
import com.dralania.mokeng.module.mine.MineLuckyRecordActivity
import com.dralania.mokeng.module.product.BountyMKResultActivity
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

/** The shop, the ranking and gift codes, and my box records and coupons. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in at home, on 我的, with [tile] tapped. */
    private fun tapMine(tile: Int): MainActivity {
        // The 500 ms wait after switching to 我的 comes before the tile lookup, so the tab's views
        // are in place when findViewById runs on the home activity.
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(tile).performClick()
        return main
    }

    /** Opens 我的's gift code dialog, types [code] and taps its button. */
    private fun redeem(main: MainActivity, code: String) {
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(R.id.lipinma).performClick()
        TestSupport.idle(500)
        // dialog() is called again for each step instead of being kept, so every lookup goes to
        // the dialog showing at that moment.
        dialog().findViewById<EditText>(R.id.gift_edit).setText(code)
        // Clearing here drops older toasts, so getTextOfLatestToast after redeem reports only what
        // the gift button produced, as the empty-code check in the refusal test relies on.
        ShadowToast.reset()
        dialog().findViewById<View>(R.id.gift_btn).performClick()
    }

    @Test
    fun shopRankAndGiftCode() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "商城")
        TestSupport.idle(1500)
        // The shop tab's content is a MoLiHomeFragment; first throws if no such fragment was added
        // within the 1500 ms wait.
        val shop = main.supportFragmentManager.fragments.first { it is MoLiHomeFragment }.requireView()
        assertTrue(TestSupport.texts(shop).containsAll(listOf("name 1", "name 2", "初音未来 手办", "高达 RX-78-2")))
        shop.findViewById<View>(R.id.moli_ranking).performClick()
        val rank = TestSupport.open(RankingActivity::class.java)
        assertEquals("欧皇一号", rank.findViewById<TextView>(R.id.ranking_first_name).text.toString())
        assertEquals("5200.5", rank.findViewById<TextView>(R.id.ranking_second_count).text.toString())
        assertEquals("盲盒达人", rank.findViewById<TextView>(R.id.ranking_three_name).text.toString())
        // The top three have their own views above, so the list holds only the rest: here one row,
        // rank 4, with its name and count.
        assertEquals(listOf("4", "潮玩新人", "990"), TestSupport.texts(rank.findViewById(R.id.recyclerView)))
        // GIFT001 is accepted by the backend, so redeeming it opens the result screen listing the
        // prizes' remarks.
        redeem(main, "GIFT001")
        val result = TestSupport.open(BountyMKResultActivity::class.java)
        assertTrue(TestSupport.texts(result.window.decorView).containsAll(listOf("remark 1", "remark 2")))
    }

    @Test
    fun anEmptyOrReceivedGiftCodeIsRefused() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // An empty code is refused with a toast asking for one, and the dialog stays open so the
        // same dialog is reused below.
        redeem(main, "")
        assertEquals("请填写礼品码", ShadowToast.getTextOfLatestToast())
        // The latest dialog is still the gift dialog left open by the empty attempt.
        val gift = ShadowDialog.getLatestDialog()
        gift.findViewById<EditText>(R.id.gift_edit).setText("GIFT002")
        gift.findViewById<View>(R.id.gift_btn).performClick()
        TestSupport.idle(800)
        assertEquals("礼品码已被领取", ShadowToast.getTextOfLatestToast())
        // A refused code leaves the dialog showing and starts nothing: nextStarted is expected to
        // give null when no screen starts within 500 ms.
        assertTrue(gift.isShowing)
        assertEquals(null, TestSupport.nextStarted(500))
    }

    @Test
    fun myBoxRecordsAndCoupons() {
        // main is kept because the coupon tile is tapped later on this same home screen.
        val main = tapMine(R.id.kaihejilu)
        val records = TestSupport.open(MineLuckyRecordActivity::class.java)
        val shown = TestSupport.texts(records.findViewById(R.id.recyclerView))
        // The backend holds two records but only targetName 1 is listed, so the records screen
        // filters what it shows.
        assertTrue(shown.contains("targetName 1") && !shown.contains("targetName 2"))
        TestSupport.idle(2200)
        main.findViewById<View>(R.id.kabao).performClick()
        val cards = TestSupport.open(MineCardActivity::class.java)
        val list = cards.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(TestSupport.texts(list).containsAll(listOf("couponName 1", "couponName 2")))
        // Tapping the right-hand view of the first coupon asks for confirmation, naming the 19
        // diamonds that using it gives.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.right).performClick()
        assertTrue(TestSupport.texts(dialog()).contains("使用后将获得19钻石，确认使用？"))
        TestSupport.click(dialog(), "确定")
        TestSupport.idle(800)
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast())
        // The same RecyclerView is read again after use: the used coupon is gone and the other one
        // remains.
        val left = TestSupport.texts(list)
        assertTrue(!left.contains("couponName 1") && left.contains("couponName 2"))
    }
}
