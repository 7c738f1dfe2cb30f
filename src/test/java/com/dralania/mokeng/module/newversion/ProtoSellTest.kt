/*
 * Covers selling from a proto's page under Robolectric. openSell logs in and reaches
 * ProductSellActivity for a proto. From there the fast-sell sheet leads through sellFast to the
 * page that sells into a buy demand, and the transfer sheet lists the user's orders. withRecord
 * changes one field of a backend record for the length of a block and restores it in finally, so
 * tests can switch the proto's stage, the user's superVip flag or a fast-sell income without
 * affecting other tests. Sheets are found by fragment tag after an idle, so a sheet that never
 * showed appears as a null lookup.
 */
package com.dralania.mokeng.module.newversion

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.TestSupport.rows
import com.dralania.mokeng.module.buy.OrderPayExpressMoneyActivity
import com.dralania.mokeng.module.mine.BuyDemandHistorySellsActivity
import com.dralania.mokeng.module.newversion.fragment.ProtoSellFastFragment
import com.dralania.mokeng.module.newversion.fragment.ProtoSellTransFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Selling a proto: sell it fast into a buy demand, and list an order of it for transfer. */
@RunWith(RobolectricTestRunner::class)
class ProtoSellTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Runs before every test, so each test starts from the same set-up.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Sets [field] of the record of [name] whose [key] is [id] while [block] runs. */
    private fun <T> withRecord(name: String, id: String, field: String, value: Any, key: String = "id", block: () -> T): T {
        // old holds the field's previous value. The restore uses old!!, so the field must already
        // exist on the record; otherwise the restore throws and the change stays.
        var old: Any? = null
        // first throws if no record of name has key equal to id; the old value is read and the new
        // one written in the same backend call.
        TestSupport.backend { r -> r.getValue(name).first { it[key] == id }.let { old = it[field]; it[field] = value } }
        try {
            return block()
        } finally {
            // This runs even when block fails, so a failed assertion cannot leave the record
            // changed; for example, stage 2L on ProtoInfo 1 goes back to its fixture value.
            TestSupport.backend { r -> r.getValue(name).first { it[key] == id }[field] = old!! }
        }
    }

    /** Logged in, the page of proto [id] and its "sell" button: the sell page. */
    private fun openSell(id: String): ProductSellActivity {
        TestSupport.openHome()
        TestSupport.logIn()
        ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", id).navigation()
        val proto = TestSupport.open(ProductActivity::class.java)
        // The product_sell button on the proto page opens the sell page that the helper returns.
        proto.findViewById<View>(R.id.product_sell).performClick()
        return TestSupport.open(ProductSellActivity::class.java)
    }

    /** The sell page's bottom sheet [tag], once shown. */
    private fun sheet(sell: ProductSellActivity, tag: String?): View {
        TestSupport.idle(800)
        // The cast fails if no fragment carries tag, so callers use this only where the sheet must
        // be showing; tests that expect no sheet query the fragment manager directly.
        return (sell.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /** From the sell page, fast sell of the proto's first sku: the page of selling it into its best buy demand. */
    private fun sellFast(sell: ProductSellActivity): ProductSellFastActivity {
        sell.findViewById<View>(R.id.product_operate_fastsell_layout).performClick()
        // The fast-sell sheet is tagged with ProtoSellFastFragment's simple class name.
        val sheet = sheet(sell, ProtoSellFastFragment::class.simpleName)
        // Sku 0 is the one with a buy demand; sku 1 is refused, as sellAProtoFastIntoABuyDemand
        // shows.
        rows(sheet.findViewById(R.id.recyclerView))[0].performClick()
        sheet.findViewById<View>(R.id.bottom_text).performClick()
        return TestSupport.open(ProductSellFastActivity::class.java)
    }

    // ------------------------------------------------------------------------- sell a proto fast

    @Test
    fun sellAProtoFastIntoABuyDemand() {
        val sell = openSell("1")
        // the open demands on the proto: the user's own (to edit) and another's at 289
        val demands = rows(sell.findViewById(R.id.product_operate_buydemand_recycler)).map { TestSupport.texts(it) }
        // Row 0 is the user's own demand: its sku, the edit label and a third text, in that order.
        assertEquals(listOf("skuProperties 1", "编辑", "涨¥19"), demands[0])
        assertTrue(demands[1].contains("289"))
        sell.findViewById<View>(R.id.product_operate_fastsell_layout).performClick()
        val sheet = sheet(sell, ProtoSellFastFragment::class.simpleName)
        val skus = rows(sheet.findViewById(R.id.recyclerView))
        // a sku no one buys can't be chosen
        skus[1].performClick()
        // Tapping the refused sku shows the on_sale_exception toast and keeps the sheet open.
        assertEquals(sell.getString(R.string.on_sale_exception), ShadowToast.getTextOfLatestToast())
        skus[0].performClick()
        val button = sheet.findViewById<TextView>(R.id.bottom_text)
        assertEquals(sell.getString(R.string.sale), button.text.toString())
        button.performClick()
        val fast = TestSupport.open(ProductSellFastActivity::class.java)
        assertEquals("初音未来 手办", fast.findViewById<TextView>(R.id.sell_fast_product_name).text.toString())
        // The sale price is the best demand's 289 with two decimals; the income of 260.1 is 289
        // less 28.9, a tenth.
        assertEquals("¥289.00", fast.findViewById<TextView>(R.id.sell_fast_sell_price).text.toString())
        assertEquals("¥260.1", fast.findViewById<TextView>(R.id.sell_fast_real_incomemoney).text.toString())
        // paid to the bound Alipay account, once confirmed
        fast.findViewById<View>(R.id.sell_fast_submit).performClick()
        // actual_income_confirm is formatted with "260.1", so the dialog must show exactly that
        // income.
        assertTrue(TestSupport.texts(dialog()).contains(fast.getString(R.string.actual_income_confirm, "260.1")))
        TestSupport.click(dialog(), fast.getString(R.string.sale))
        // A completed sale lands on the sold history, which lists the proto and the demand price,
        // and the fast page closes.
        val sold = TestSupport.open(BuyDemandHistorySellsActivity::class.java)
        val shown = TestSupport.texts(sold.window.decorView)
        assertTrue(shown.containsAll(listOf("初音未来 手办", "求购价：¥289")))
        assertTrue(fast.isFinishing)
    }

    @Test
    fun fastSellNeedsABuyDemand() {
        // Proto 2 has no open buy demand, so its fast-sell tap shows no sheet.
        val sell = openSell("2")
        sell.findViewById<View>(R.id.product_operate_fastsell_layout).performClick()
        TestSupport.idle(500)
        assertNull(sell.supportFragmentManager.findFragmentByTag(ProtoSellFastFragment::class.simpleName))
    }

    @Test
    fun sellingOrListingSpotNeedsABlackCard() = withRecord("ProtoInfo", "1", "stage", 2L) {
        val sell = openSell("1")
        sell.findViewById<View>(R.id.product_operate_fastsell_layout).performClick()
        assertEquals("你还不是黑卡会员暂时无法出售现货", ShadowToast.getTextOfLatestToast())
        sell.findViewById<View>(R.id.product_operate_trans_layout).performClick()
        assertEquals("你还不是黑卡会员暂时无法上架现货", ShadowToast.getTextOfLatestToast())
        // Idling before the lookups means a sheet that was about to show would be found.
        TestSupport.idle(300)
        assertNull(sell.supportFragmentManager.findFragmentByTag(ProtoSellFastFragment::class.simpleName))
        assertNull(sell.supportFragmentManager.findFragmentByTag(ProtoSellTransFragment::class.simpleName))
    }

    @Test
    fun aPayoutNeedsABoundAccount() {
        // sellFast picks sku 0 of proto 1, whose best demand is at 289.
        val fast = sellFast(openSell("1"))
        // WeChat has no bound account: the binding dialog opens instead of the sale
        fast.findViewById<View>(R.id.sell_fast_pay_wechat_checkbox_layout).performClick()
        TestSupport.idle(300)
        fast.findViewById<View>(R.id.sell_fast_submit).performClick()
        TestSupport.click(dialog(), fast.getString(R.string.sale))
        TestSupport.idle(800)
        // The binding dialog is found under the Band_Ali tag after WeChat was chosen; it must be
        // showing, and no screen starts.
        assertTrue((fast.supportFragmentManager.findFragmentByTag("Band_Ali") as DialogFragment).dialog!!.isShowing)
        assertNull(TestSupport.nextStarted(500))
    }

    @Test
    fun aWeChatPayoutIsFromOneTo5000Yuan() {
        val sell = openSell("1")
        // Each pair is an overridden income and the start of the expected refusal: 6000 is above
        // the cap and 0.5 is below the floor.
        for ((income, refusal) in listOf(6000.0 to "微信收款金额不得高于5000元", 0.5 to "微信收款金额不得低于1元")) {
            // Only sellFast runs inside withRecord, so the fast page loads with the overridden
            // income and the record is restored before submitting; the same sell page serves both
            // rounds.
            val fast = withRecord("ProtoFastSellDetail", "1", "realIncomeMoney", income, "skuId") { sellFast(sell) }
            fast.findViewById<View>(R.id.sell_fast_pay_wechat_checkbox_layout).performClick()
            TestSupport.idle(300)
            // The reset keeps a toast from the previous round from being taken for this one.
            ShadowToast.reset()
            fast.findViewById<View>(R.id.sell_fast_submit).performClick()
            // The refusal may come as a toast or, when there is none, as the first text of a
            // dialog; either one is checked.
            val said = ShadowToast.getTextOfLatestToast()?.toString() ?: TestSupport.texts(dialog()).first()
            assertTrue(said, said.startsWith(refusal))
        }
    }

    // ------------------------------------------------------------------- list an order for transfer

    @Test
    fun listAnOrderForTransfer() = withRecord("UserInfo", "1", "superVip", 1L) {
        // Both records change for the block: superVip 1 on the user and stage 2 on proto 1. The
        // inner record is restored first, then the outer.
        withRecord("ProtoInfo", "1", "stage", 2L) {
            // a black-card member lists spot: a stored order whose postage is unpaid goes to paying it first
            val sell = openSell("1")
            // With both records set, the transfer tile's tip shows the spot label.
            assertEquals("上架现货", sell.findViewById<TextView>(R.id.product_operate_trans_tips1).text.toString())
            sell.findViewById<View>(R.id.product_operate_trans_layout).performClick()
            val orders = rows(sheet(sell, ProtoSellTransFragment::class.simpleName).findViewById(R.id.recyclerView))
            assertTrue(TestSupport.texts(orders[0]).contains("寄存 原神 胡桃"))
            // Order 0 still owes postage, so tapping it opens the postage payment for that order
            // instead of listing it.
            orders[0].performClick()
            val postage = TestSupport.open(OrderPayExpressMoneyActivity::class.java)
            assertEquals("寄存 原神 胡桃", postage.findViewById<TextView>(R.id.proto_order_name).text.toString())
        }
    }

    @Test
    fun anOrderWithABookCardCannotBeTransferred() {
        // With the fixture records unchanged, the first order in the transfer sheet has a
        // delivered book card. Tapping it is refused with a toast, and nothing starts.
        val sell = openSell("1")
        sell.findViewById<View>(R.id.product_operate_trans_layout).performClick()
        val orders = rows(sheet(sell, ProtoSellTransFragment::class.simpleName).findViewById(R.id.recyclerView))
        orders[0].performClick()
        assertEquals(sell.getString(R.string.book_card_deliveryed_order_cannot_trans), ShadowToast.getTextOfLatestToast())
        assertNull(TestSupport.nextStarted(500))
    }
}
