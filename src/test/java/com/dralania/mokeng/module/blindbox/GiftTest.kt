/*
 * Covers giving cabinet items away and the records of gifts. openGiving goes through Home's 背包 tab
 * to the first cabinet page's gift button. openRecords goes through 我的 to GiftHomeActivity, whose
 * GiftListFragment tabs are told apart by their KEY_TYPE argument. giveAGift counts the sent list
 * before and after the gift to prove one new record. giftRecords finds the taken gift by its state
 * text, not by a fixed position, before deleting it.
 */
package com.dralania.mokeng.module.blindbox

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.buy.GiftHomeActivity
import com.dralania.mokeng.module.buy.fragment.GiftListFragment
import com.dralania.mokeng.module.lucky.BackPackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Gifts: items of the cabinet given away and shared, and the records of gifts sent and received. */
@RunWith(RobolectricTestRunner::class)
class GiftTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Home's 背包 tab, the first cabinet page's gift button tapped: the gift screen. */
    private fun openGiving(main: FragmentActivity): BlindBoxTransActivity {
        TestSupport.click(main.window.decorView, "背包")
        TestSupport.idle(1000)
        // The cabinet pages are children of BackPackFragment, so its child fragment manager is
        // searched.
        val page = main.supportFragmentManager.fragments.first { it is BackPackFragment }
            .childFragmentManager.fragments.filterIsInstance<BlindBoxCabinetFragment>().first()
        page.requireView().findViewById<View>(R.id.blindbox_cabinet_trans).performClick()
        return TestSupport.open(BlindBoxTransActivity::class.java)
    }

    /** 我的's gift records tile: the records, sent ones first. */
    private fun openRecords(main: Activity): GiftHomeActivity {
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(R.id.zengsongjilu).performClick()
        return TestSupport.open(GiftHomeActivity::class.java)
    }

    /**
     * Opens Home, logs in, and returns Home so both openers can navigate from it.
     */
    private fun loggedIn() = TestSupport.openHome().also { TestSupport.logIn() }

    /** The gift list of [records]' tab [type] (1 sent, 2 received). */
    private fun list(records: FragmentActivity, type: Int): RecyclerView =
        records.supportFragmentManager.fragments.filterIsInstance<GiftListFragment>()
            .first { it.requireArguments().getInt("KEY_TYPE") == type }.requireView().findViewById(R.id.recyclerView)

    /**
     * Only positions with a bound view holder are kept, so rows off screen are left out, and
     * states reads the shown rows only.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first makes the row at [position] bound, so the lookup below finds it even
        // past the first screen.
        list.scrollToPosition(position)
        TestSupport.idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun giveAGift() {
        val main = loggedIn()
        // The sent count is read before giving; a new records screen is opened afterwards to read
        // it again.
        val before = list(openRecords(main), 1).adapter!!.itemCount
        val giving = openGiving(main)
        assertEquals("选择赠送商品", giving.findViewById<TextView>(R.id.header_title).text.toString())
        // one item picked from its shown row
        TestSupport.rows(giving.findViewById(R.id.blindbox_deal_recycler))[0].performClick()
        TestSupport.idle(300)
        // One picked row makes the button text read 已选1件.
        assertEquals("已选1件", giving.findViewById<TextView>(R.id.blindbox_deal_btn_text).text.toString())
        ShadowToast.reset()
        giving.findViewById<View>(R.id.blindbox_deal_btn).performClick()
        TestSupport.idle(800)
        // the link goes to WeChat, which isn't there
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast())
        // the gift is the first of the sent ones, not yet taken, and can be shared again
        val sent = list(openRecords(main), 1)
        // Exactly one sent record is added, and it comes first with 未兑换 and a 分享 button.
        assertEquals(before + 1, sent.adapter!!.itemCount)
        val first = row(sent, 0)
        assertEquals("未兑换", first.findViewById<TextView>(R.id.proto_order_text_right).text.toString())
        assertEquals("分享", first.findViewById<TextView>(R.id.proto_order_btn).text.toString())
    }

    @Test
    fun nothingSelectedIsNotGiven() {
        val giving = openGiving(loggedIn())
        giving.findViewById<View>(R.id.blindbox_deal_btn).performClick()
        // With nothing picked, the button only toasts that a gift must be chosen.
        assertEquals("请先选择赠送的商品", ShadowToast.getTextOfLatestToast())
    }

    private fun states(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.proto_order_text_right).text.toString() }

    @Test
    fun giftRecords() {
        val records = openRecords(loggedIn())
        val received = list(records, 2)
        // The received tab holds one gift in this data.
        assertEquals(1, received.adapter!!.itemCount)
        assertEquals("赠送人：潮玩店主", row(received, 0).findViewById<TextView>(R.id.proto_order_text_left).text.toString())
        val sent = list(records, 1)
        val count = sent.adapter!!.itemCount
        // indexOf gives -1 if no shown row reads 兑换成功, and row would then fail.
        val taken = states(sent).indexOf("兑换成功")
        assertEquals("获赠人：targetName 2", row(sent, taken).findViewById<TextView>(R.id.proto_order_text_left).text.toString())
        // a taken gift's record is deleted
        val delete = row(sent, taken).findViewById<TextView>(R.id.proto_order_btn)
        assertEquals("删除", delete.text.toString())
        delete.performClick()
        TestSupport.idle(800)
        // Deleting removes just that record, so the count drops by 1 and no shown row reads 兑换成功
        // any more.
        assertEquals(count - 1, sent.adapter!!.itemCount)
        assertTrue("兑换成功" !in states(sent))
    }
}
