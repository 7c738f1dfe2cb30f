/*
 * Covers the spot and transfer listing screens under Robolectric. The server is started once for
 * the class and routes are registered before each test. Each test opens home and reaches a screen
 * through PageUtils.jumpTransAndSpot or an ARouter path. Listing 1 is followed as a transfer seen
 * by a buyer: its price and buy demands, the purchase dialog, the order page and the buy-demand
 * form. Listing 2 is viewed by its owner, taken off the shelf, and then read back through
 * ProductService. The sku's buy-demand list is opened both with and without its KEY_ID extra.
 */
package com.dralania.mokeng.module.newversion

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.TestSupport.rows
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.utils.PageUtils
import com.jess.arms.utils.ArmsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Viewing a spot or transfer listing: its page, buying it, its buy demands, and an owner's own listing. */
@RunWith(RobolectricTestRunner::class)
class TransSpotTest {

    /**
     * JvmStatic makes this a static method, so JUnit can run it once before any test of the class.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Routes are registered again before every test, on top of the server started once for the
     * class.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * A missing id, or a view that is not a TextView, fails the test with an exception instead of
     * returning empty text.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Logged in, the page of listing [id], as the market's rows open it. */
    private fun openListing(id: String): TransSpotProductActivity {
        // Home opens first, then the login, then the jump. The returned value is the listing page
        // that was opened, not home.
        val main = TestSupport.openHome()
        TestSupport.logIn()
        PageUtils.jumpTransAndSpot(main, id)
        return TestSupport.open(TransSpotProductActivity::class.java)
    }

    @Test
    fun viewASpotOrTransferListing() {
        val listing = openListing("1")
        val root = listing.window.decorView
        assertEquals("初音未来 手办", text(root, R.id.header_title))
        assertEquals("299.00", text(root, R.id.buy_demand_detail_price))
        assertEquals("涨¥10.00", text(root, R.id.buy_demand_detail_price_float))
        assertEquals(listing.getString(R.string.transfer), text(root, R.id.buy_demand_detail_type))
        assertEquals("潮玩店主", text(root, R.id.buy_demand_detail_user_name))
        // the open buy demands for its sku, and recommendations
        val wants = rows(listing.findViewById(R.id.product_secondhand_recycler))
        // Only the price of each buy-demand row is compared, in row order, so the two demands must
        // appear with 279 before 289.
        assertEquals(listOf("279", "289"), wants.map { text(it, R.id.product_trans_item_price) })
        assertTrue(listing.findViewById<RecyclerView>(R.id.product_recommend_recycler).adapter!!.itemCount > 0)
        // The second row's button, priced 289, opens that demand's own detail page, which shows
        // the price with two decimals.
        wants[1].findViewById<View>(R.id.product_trans_item_button).performClick()
        val demand = TestSupport.open(ProductBuyDemandDetailActivity::class.java)
        assertEquals("289.00", text(demand.window.decorView, R.id.buy_demand_detail_price))
        // buy it: priced above the official price, it asks first, then the order page opens with it
        listing.findViewById<View>(R.id.buy_demand_detail_bottom_btn2).performClick()
        assertTrue(TestSupport.texts(dialog()).contains(listing.getString(R.string.trans_price_high_tips)))
        // The order page opens only after the buy-now entry of the warning dialog is chosen.
        TestSupport.click(dialog(), listing.getString(R.string.buy_now))
        val order = TestSupport.open(OperateOrderActivity::class.java)
        // The order's pId must be the same "1" the listing was opened with.
        assertEquals("1", order.protoOrder.pId)
        assertEquals("初音未来 手办", text(order.window.decorView, R.id.proto_order_name))
        // or ask to buy its sku
        listing.findViewById<View>(R.id.buy_demand_detail_bottom_btn1).performClick()
        val ready = TestSupport.open(ProductBuyDemandReadyActivity::class.java)
        assertEquals("skuProperties 1", text(ready.window.decorView, R.id.buy_demand_product_sku))
    }

    @Test
    fun theOwnerTakesTheirListingDown() {
        val listing = openListing("2")
        val root = listing.window.decorView
        assertEquals(listing.getString(R.string.spot_goods), text(root, R.id.buy_demand_detail_type))
        // For the owner, the second bottom button is hidden, and the right header button shows a
        // toast instead of opening a chat.
        assertFalse(listing.findViewById<View>(R.id.buy_demand_detail_bottom_btn2).isShown)
        listing.findViewById<View>(R.id.header_right).performClick()
        assertEquals("无法同自己聊天", ShadowToast.getTextOfLatestToast())
        val edit = listing.findViewById<TextView>(R.id.buy_demand_detail_bottom_btn1)
        assertEquals(listing.getString(R.string.edit), edit.text.toString())
        edit.performClick()
        // Off-shelf is picked from the dialog that the edit button opens. The idle lets its
        // request finish before the state is read back.
        TestSupport.click(dialog(), listing.getString(R.string.off_shelf))
        TestSupport.idle(800)
        // The service comes from the app's own component, so the read goes to the same server the
        // screen used. blockingFirst waits for the first response, whose state must then be 0.
        val products = ArmsUtils.obtainAppComponentFromContext(RuntimeEnvironment.getApplication()).repositoryManager()
            .obtainRetrofitService(ProductService::class.java)
        assertEquals(0, products.transSpot("2").blockingFirst().result.product.state)
    }

    @Test
    fun theBuyDemandsOfASku() {
        TestSupport.openHome()
        // The path carries the sku id in KEY_ID, the extra the list is opened with.
        ARouter.getInstance().build("/PAGE/proto/buydemand").withString("KEY_ID", "1").navigation()
        val list = TestSupport.open(ProtoBuyDemandListActivity::class.java)
        assertEquals(listOf("279", "289"), rows(list.findViewById(R.id.recyclerView)).map { text(it, R.id.product_trans_item_price) })
        // without a sku
        ARouter.getInstance().build("/PAGE/proto/buydemand").navigation()
        // Toasts are reset first, so the toast checked below can only come from this second list,
        // opened without an id.
        ShadowToast.reset()
        val none = TestSupport.open(ProtoBuyDemandListActivity::class.java)
        assertEquals("没有获取到id", ShadowToast.getTextOfLatestToast())
        // Without an id, the activity finishes itself after the toast.
        assertTrue(none.isFinishing)
    }
}
