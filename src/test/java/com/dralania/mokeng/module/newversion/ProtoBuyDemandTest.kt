/*
 * Drives the buy-demand screens end to end under Robolectric, against the test server that
 * TestSupport starts once for the class. Two helpers reach a screen: openNewBuyDemand walks from
 * proto 1's page through the transfer sku tab to a blank demand page, and openBuyDemand jumps
 * straight to an existing demand. submit then fills in a demand page and confirms it. balance and
 * service call the app's own Retrofit services, so a test can compare what a screen reports with
 * what the backend holds. manageABuyDemand changes demand 1 and its order on the backend and sets
 * them back in finally, because the other tests expect demand 1 open at 279.00.
 */
package com.dralania.mokeng.module.newversion

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.TestSupport.rows
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.mine.BuyDemandHistoryActivity
import com.dralania.mokeng.module.newversion.fragment.BuyDemandSkuFragment
import com.dralania.mokeng.module.newversion.fragment.ProtoBuyDemandFragment
import com.jess.arms.utils.ArmsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Buy demands on a proto: publish or edit one, and manage one or sell into it. */
@RunWith(RobolectricTestRunner::class)
class ProtoBuyDemandTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Runs before every test, so each test starts with whatever registerRoutes sets up.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * Reads a TextView's text as a String; if id is not found under view, findViewById returns
     * null and the text call throws.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Takes the Retrofit service from the app component of the Robolectric application, which is
     * the same repository manager the screens use, so these calls reach the same backend the
     * screens show.
     */
    private fun <T> service(type: Class<T>) =
        ArmsUtils.obtainAppComponentFromContext(RuntimeEnvironment.getApplication()).repositoryManager().obtainRetrofitService(type)

    /**
     * Reads the logged-in user's money as a Double with a blocking call; the !! fails the test if
     * the response has no money. A test reads it before and after a submit to measure the bond
     * that was taken.
     */
    private fun balance() = service(UserService::class.java).getMoney().blockingFirst().result.money!!.toDouble()

    /** Logged in, proto 1's "want" button and the transfer tab's first sku: the page of a new buy demand. */
    private fun openNewBuyDemand(): ProductBuyDemandReadyActivity {
        TestSupport.openHome()
        TestSupport.logIn()
        // The route is used exactly as spelled; the next line opens the page it starts and taps
        // its want button.
        ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", "1").navigation()
        TestSupport.open(ProductActivity::class.java).findViewById<View>(R.id.product_buy_want).performClick()
        val want = TestSupport.open(ProductBuyDemandActivity::class.java)
        // Of the sku tabs, the one whose KEY_TYPE argument is 1 is the transfer tab; first throws
        // if no tab has that argument.
        val tab = want.supportFragmentManager.fragments.filterIsInstance<BuyDemandSkuFragment>()
            .first { it.requireArguments().getInt("KEY_TYPE") == 1 }.requireView()
        val skus = rows(tab.findViewById(R.id.recyclerView))
        val publish = tab.findViewById<TextView>(R.id.bottom_text)
        assertEquals(want.getString(R.string.publish_buy_demand), publish.text.toString())
        // a sku that takes no buy demands can't be chosen
        skus[1].performClick()
        publish.performClick()
        // A null from nextStarted(500) means that tapping publish with the refused sku started no
        // screen.
        assertNull(TestSupport.nextStarted(500))
        skus[0].performClick()
        publish.performClick()
        // Sku 0 takes buy demands, so this tap opens the demand page that the helper returns.
        return TestSupport.open(ProductBuyDemandReadyActivity::class.java)
    }

    /** Enters [price] on a buy demand's page, submits it and confirms both dialogs. */
    private fun submit(ready: ProductBuyDemandReadyActivity, price: String) {
        ready.findViewById<EditText>(R.id.buy_demand_price_edit).setText(price)
        ready.findViewById<View>(R.id.buy_demand_ready_submit).performClick()
        // Two dialogs follow a submit. The first is dismissed with the i_see label, and the second
        // is the confirmation, which startsWith checks before it is accepted.
        TestSupport.click(dialog(), ready.getString(R.string.i_see))
        assertTrue(TestSupport.texts(dialog()).first().startsWith("确认发起求购"))
        TestSupport.click(dialog(), "确定")
    }

    // ------------------------------------------------------------------ publish or edit a buy demand

    @Test
    fun publishABuyDemand() {
        val ready = openNewBuyDemand()
        // A demand made from the transfer tab shows the buy_demand_transfer title and the chosen
        // sku's properties.
        assertEquals(ready.getString(R.string.buy_demand_transfer), text(ready.window.decorView, R.id.header_title))
        assertEquals("skuProperties 1", text(ready.window.decorView, R.id.buy_demand_product_sku))
        val before = balance()
        // Typing alone updates the bond line: 300 shows ¥30 before anything is submitted.
        ready.findViewById<EditText>(R.id.buy_demand_price_edit).setText("300")
        assertEquals("支付保证金：¥30", text(ready.window.decorView, R.id.buy_demand_ready_bondPrice))
        // submit sets 300 again, which leaves the field and the bond as they were.
        submit(ready, "300")
        // the new demand's page opens, and the bond of a tenth of the price is taken from the balance
        val detail = TestSupport.open(ProductBuyDemandDetailActivity::class.java)
        assertEquals("300", text(detail.window.decorView, R.id.buy_demand_detail_price))
        assertEquals(detail.getString(R.string.edit), text(detail.window.decorView, R.id.buy_demand_detail_bottom_btn))
        // The 0.001 delta absorbs Double rounding between the two reads; for example, 1000.0
        // before must read 970.0 after.
        assertEquals(before - 30, balance(), 0.001)
        // The blank demand page closes once its demand is published.
        assertTrue(ready.isFinishing)
    }

    @Test
    fun aBuyDemandPriceIsCheckedAsTyped() {
        val ready = openNewBuyDemand()
        val price = ready.findViewById<EditText>(R.id.buy_demand_price_edit)
        ready.findViewById<View>(R.id.buy_demand_ready_submit).performClick()
        // Submitting with no price only shows a toast, and the page stays open.
        assertEquals(ready.getString(R.string.buy_demand_price_not_been_added), ShadowToast.getTextOfLatestToast())
        // Each pair is what is typed and what the field keeps: a lone dot gains a leading 0, "05"
        // collapses to "0", and a third decimal is cut, so 12.345 becomes 12.34.
        for ((typed, kept) in listOf("." to "0.", "05" to "0", "12.345" to "12.34")) {
            price.setText(typed)
            assertEquals(kept, price.text.toString())
        }
        // a bond above the balance offers a recharge, and nothing is published
        price.setText("200000")
        ready.findViewById<View>(R.id.buy_demand_ready_submit).performClick()
        // Only the dialog's first text, the recharge prompt, is compared; take(1) keeps the button
        // texts out of the check.
        assertEquals(listOf(ready.getString(R.string.insufficient_balance_go_recharge)), TestSupport.texts(dialog()).take(1))
        assertFalse(ready.isFinishing)
    }

    // ------------------------------------------------------------ manage or sell into a buy demand

    /** Logged in, the page of buy demand [id], as the market's rows open it. */
    private fun openBuyDemand(id: String): ProductBuyDemandDetailActivity {
        // openHome returns the main screen, which jumpBuyDemand needs as its context.
        val main = TestSupport.openHome()
        TestSupport.logIn()
        PageUtils.jumpBuyDemand(main, id)
        return TestSupport.open(ProductBuyDemandDetailActivity::class.java)
    }

    @Test
    fun manageABuyDemand() = try {
        val detail = openBuyDemand("1")
        val root = detail.window.decorView
        // Demand 1 belongs to the logged-in user, and its fixture price is shown with two
        // decimals.
        assertEquals("279.00", text(root, R.id.buy_demand_detail_price))
        // the user's own demand: no chat with oneself
        detail.findViewById<View>(R.id.header_right).performClick()
        assertEquals("无法同自己聊天", ShadowToast.getTextOfLatestToast())
        // edit its price: the page shows the old price and the balance
        detail.findViewById<View>(R.id.buy_demand_detail_bottom_btn).performClick()
        TestSupport.click(dialog(), detail.getString(R.string.update_price))
        val edit = TestSupport.open(ProductBuyDemandReadyActivity::class.java)
        // The edit page shows the old price without its decimals (279.00 as 279) and the user's
        // live balance inside the bracketed label.
        assertEquals("279", edit.findViewById<EditText>(R.id.buy_demand_price_edit).text.toString())
        assertEquals("（¥${balance()}）", text(edit.window.decorView, R.id.buy_demand_user_money))
        // Raising the price from 279 to 299 goes through the same two dialogs as publishing a new
        // demand.
        submit(edit, "299")
        val edited = TestSupport.open(ProductBuyDemandDetailActivity::class.java)
        assertEquals("299", text(edited.window.decorView, R.id.buy_demand_detail_price))
        // withdraw it: its order opens
        edited.findViewById<View>(R.id.buy_demand_detail_bottom_btn).performClick()
        TestSupport.click(dialog(), edited.getString(R.string.off_shelf))
        // The reset makes sure the toast read below is the off-shelf message and not the earlier
        // chat refusal.
        ShadowToast.reset()
        TestSupport.click(dialog(), "确定")
        assertEquals(edited.getString(R.string.off_shelf_success), TestSupport.toast().toString())
        // Withdrawing starts the buy-demand history screen; the !! fails the test if nothing was
        // started.
        val order = TestSupport.nextStarted()!!
        assertEquals(BuyDemandHistoryActivity::class.java.name, order.component!!.className)
        assertTrue(edited.isFinishing)
        // State 3 on the backend marks demand 1 as withdrawn; the finally block sets it back to 1.
        assertEquals(3, service(ProductService::class.java).buyDemandDetail("1").blockingFirst().result.state)
    } finally {
        // demand 1 is open again at its price, for the other tests of the class
        TestSupport.backend { r ->
            r.getValue("BuyDemandDetail").first { it["id"] == "1" }.apply { put("state", 1L); put("price", "279.00") }
            // The demand's order record is reopened as well; first throws if the fixture has no
            // order with id 1.
            r.getValue("BuyDemandOrder").first { it["id"] == "1" }["state"] = 1L
        }
    }

    @Test
    fun sellIntoAnotherUsersBuyDemand() {
        // Demand 2 belongs to another user, so its bottom button reads sale.
        val detail = openBuyDemand("2")
        assertEquals("潮玩店主", text(detail.window.decorView, R.id.buy_demand_detail_user_name))
        val sell = detail.findViewById<TextView>(R.id.buy_demand_detail_bottom_btn)
        assertEquals(detail.getString(R.string.sale), sell.text.toString())
        sell.performClick()
        val fast = TestSupport.open(ProductSellFastActivity::class.java)
        // 260.1 is 289 less 28.9 (a tenth), and 289 is the price of the other user's demand listed
        // on proto 1.
        assertEquals("¥260.1", text(fast.window.decorView, R.id.sell_fast_real_incomemoney))
    }

    @Test
    fun aProtosBuyDemandsTab() {
        TestSupport.openHome()
        TestSupport.logIn()
        ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", "1").navigation()
        // product_secondhand_all opens the operate page whose buy-demand tab is read below.
        TestSupport.open(ProductActivity::class.java).findViewById<View>(R.id.product_secondhand_all).performClick()
        val operate = TestSupport.open(ProductOperateActivity::class.java)
        val tab = operate.supportFragmentManager.fragments.filterIsInstance<ProtoBuyDemandFragment>().first().requireView()
        val demands = rows(tab.findViewById(R.id.proto_transfer_recycler))
        // Rows are split by whether one of their texts equals the edit label: the user's own
        // demands carry it and other users' demands do not.
        val (own, others) = demands.partition { TestSupport.texts(it).contains(operate.getString(R.string.edit)) }
        // the user's own demand is edited from its row
        own.first().findViewById<View>(R.id.product_trans_item_button).performClick()
        TestSupport.click(dialog(), operate.getString(R.string.update_price))
        val edit = TestSupport.open(ProductBuyDemandReadyActivity::class.java)
        // The edit page opens with the demand's price already filled in.
        assertTrue(edit.findViewById<EditText>(R.id.buy_demand_price_edit).text.isNotEmpty())
        // another's is sold into
        assertEquals(listOf("289"), others.map { text(it, R.id.product_trans_item_price) })
        others.first().findViewById<View>(R.id.product_trans_item_button).performClick()
        // No assertion follows; reaching the fast-sell page through open is the check.
        TestSupport.open(ProductSellFastActivity::class.java)
    }
}
