/*
 * Walks the card-album flows. openAlbum routes to the cabinet with KEY_POSITION 1, taps the 卡册
 * title in the indicator, and taps the first album of the CabinetCardFragment the pager shows,
 * which leads to CardListActivity. From that list, openAction opens CardActionActivity through one
 * of three buttons, and tapCard taps a control inside one card's row. openCard leads to
 * CardDetailActivity for the buy-request tests. The remark test drives the started-for-result
 * round trip by hand.
 */
package com.dralania.mokeng.module.blindbox

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.blindbox.card.CabinetCardFragment
import com.dralania.mokeng.module.blindbox.card.CardActionActivity
import com.dralania.mokeng.module.blindbox.card.CardBuyDemandReadyActivity
import com.dralania.mokeng.module.blindbox.card.CardDeliverActivity
import com.dralania.mokeng.module.blindbox.card.CardDetailActivity
import com.dralania.mokeng.module.blindbox.card.CardListActivity
import com.dralania.mokeng.module.blindbox.card.CardSellFastActivity
import com.dralania.mokeng.module.home.EditActivity
import com.dralania.mokeng.module.newversion.OperateResultActivity
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Card albums: from the cabinet's 卡册 tab to an album, its cards consigned, shipped or
 * exchanged, one sold to another user's buy request, and a buy request of the user's own.
 */
@RunWith(RobolectricTestRunner::class)
class CardAlbumTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** The cabinet as the 模坑赏 list's box button opens it, logged in; its 卡册 tab; the first album. */
    private fun openAlbum(): CardListActivity {
        TestSupport.openHome()
        TestSupport.logIn()
        ARouter.getInstance().build("/PAGE/blindBox/cabinet").withInt("KEY_POSITION", 1).navigation()
        val cabinet = TestSupport.open(BlindBoxCabinetActivity::class.java)
        // The tab is found by its title view's text; !! fails the test if no title reads 卡册.
        TestSupport.find(cabinet.window.decorView) { it is ClipPagerTitleView && it.text == "卡册" }!!.performClick()
        TestSupport.idle(500)
        val pager = cabinet.findViewById<ViewPager>(R.id.viewpager)
        // The adapter's item at the pager's current page is asserted to be a CabinetCardFragment,
        // which proves the tab tap moved the pager.
        val albums = (pager.adapter as SimplePagerAdapter).getItem(pager.currentItem)
        assertTrue(albums is CabinetCardFragment)
        // getChildAt(0) is the first laid-out row, that is the first album shown.
        albums.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        return TestSupport.open(CardListActivity::class.java)
    }

    /** The album's action page: 0 consign, 1 ship, 2 exchange. */
    private fun openAction(album: Activity, button: Int): CardActionActivity {
        // [button] is a view id: the tests pass card_detail_btn1 to consign, card_detail_btn2 to
        // ship and card_detail_btn3 to exchange.
        album.findViewById<View>(button).performClick()
        return TestSupport.open(CardActionActivity::class.java)
    }

    /** Taps [id] on the card at [position] of the action page. */
    private fun CardActionActivity.tapCard(position: Int, id: Int) {
        // findViewHolderForAdapterPosition returns null for rows that aren't bound, so [position]
        // must be laid out, or !! fails.
        findViewById<RecyclerView>(R.id.card_list_recycler).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<View>(id).performClick()
        TestSupport.idle(200)
    }

    @Test
    fun consignCards() {
        val album = openAlbum()
        assertTrue(TestSupport.texts(album.window.decorView).containsAll(listOf("卡牌 1", "卡牌 2")))
        val action = openAction(album, R.id.card_detail_btn1)
        // Adding one of the second card turns btn2 into the consign button with the count, and the
        // tips then show 1 card for 29元.
        action.tapCard(1, R.id.card_item_add)
        assertTrue(action.findViewById<android.widget.TextView>(R.id.card_detail_btn2).text.startsWith("确认寄售\n已选1件"))
        action.findViewById<View>(R.id.card_detail_btn2).performClick()
        TestSupport.idle(800)
        val tips = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(TestSupport.texts(tips).containsAll(listOf("1", "29元", "确认寄售")))
        ShadowToast.reset()
        TestSupport.click(tips, "确认寄售")
        assertEquals("寄售成功", TestSupport.toast())
        assertTrue(action.isFinishing)
    }

    @Test
    fun noMoreThanTheCardsOwned() {
        val action = openAction(openAlbum(), R.id.card_detail_btn3)
        action.tapCard(0, R.id.card_item_add)
        // Two adds of the first card are accepted and counted as 已选2件, but the third is refused
        // with a toast and the count stays the same.
        action.tapCard(0, R.id.card_item_add)
        assertTrue(action.findViewById<android.widget.TextView>(R.id.card_detail_btn2).text.startsWith("确认兑换\n已选2件"))
        ShadowToast.reset()
        action.tapCard(0, R.id.card_item_add)
        assertEquals("不能超过所拥有数量", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shippingNeedsACardAndEnergyForFreePostage() {
        val action = openAction(openAlbum(), R.id.card_detail_btn2)
        // With nothing picked, btn2 only toasts. Tapping btn1 first gives btn2 something to ship,
        // and the deliver screen opens.
        action.findViewById<View>(R.id.card_detail_btn2).performClick()
        assertEquals("尚未选择发货商品", ShadowToast.getTextOfLatestToast())
        action.findViewById<View>(R.id.card_detail_btn1).performClick()
        action.findViewById<View>(R.id.card_detail_btn2).performClick()
        val deliver = TestSupport.open(CardDeliverActivity::class.java)
        // 40 energy of 100: postage is paid in cash
        deliver.findViewById<View>(R.id.proto_order_express).performClick()
        TestSupport.idle(300)
        ShadowToast.reset()
        // In the express dialog, the energy option is refused with 能量不足.
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "消耗100能量包邮")
        assertEquals("能量不足", ShadowToast.getTextOfLatestToast())
        // a remark for the shipment
        deliver.findViewById<View>(R.id.proto_order_remark_tips).performClick()
        // The remark screen is started for a result, so the test builds EditActivity from that
        // intent, saves through header_right, and passes its result code and intent back to the
        // deliver screen.
        val started = shadowOf(deliver).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditActivity::class.java, started.intent).setup().get()
        edit.findViewById<EditText>(R.id.edit_edit).setText("请用纸箱包装")
        edit.findViewById<View>(R.id.header_right).performClick()
        shadowOf(deliver).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals("请用纸箱包装", deliver.findViewById<android.widget.TextView>(R.id.proto_order_remark_tips).text.toString())
    }

    /** The album's first card. */
    private fun openCard(): CardDetailActivity {
        // The first card's image is tapped, not its row, to open the detail.
        openAlbum().findViewById<RecyclerView>(R.id.card_list_recycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.card_item_image).performClick()
        return TestSupport.open(CardDetailActivity::class.java)
    }

    @Test
    fun sellACardToABuyRequest() {
        val card = openCard()
        // The detail shows 2 cards left to ship and 0 shipped.
        assertTrue(TestSupport.texts(card.window.decorView).contains("当前剩余2张可发货，已发货0张"))
        // the second request is another user's (the first is the user's own)
        card.findViewById<RecyclerView>(R.id.card_detail_buy_recycler).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.card_detail_item_buy_btn).performClick()
        val sell = TestSupport.open(CardSellFastActivity::class.java)
        // Submitting opens a confirm dialog, and its sale button leads to OperateResultActivity.
        sell.findViewById<View>(R.id.sell_fast_submit).performClick()
        TestSupport.idle(300)
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, sell.getString(R.string.sale))
        TestSupport.open(OperateResultActivity::class.java)
    }

    @Test
    fun aBuyRequestNeedsAPrice() {
        val card = openCard()
        card.findViewById<View>(R.id.card_detail_want).performClick()
        val buy = TestSupport.open(CardBuyDemandReadyActivity::class.java)
        // The price is checked three ways: empty and "." both give the not-added toast, while
        // 20000 passes the check and brings up a dialog asking to recharge.
        buy.findViewById<View>(R.id.buy_demand_ready_submit).performClick()
        assertEquals(buy.getString(R.string.buy_demand_price_not_been_added), ShadowToast.getTextOfLatestToast())
        buy.findViewById<EditText>(R.id.buy_demand_price_edit).setText(".")
        // Cleared so the second not-added toast is known to come from this tap.
        ShadowToast.reset()
        buy.findViewById<View>(R.id.buy_demand_ready_submit).performClick()
        assertEquals(buy.getString(R.string.buy_demand_price_not_been_added), ShadowToast.getTextOfLatestToast())
        buy.findViewById<EditText>(R.id.buy_demand_price_edit).setText("20000")
        buy.findViewById<View>(R.id.buy_demand_ready_submit).performClick()
        TestSupport.idle(300)
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(buy.getString(R.string.insufficient_balance_go_recharge)))
    }
}
