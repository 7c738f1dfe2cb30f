/*
 * Drives the proto page and the order screens after it under Robolectric, against the class's test
 * server. open builds whichever screen the app started, by default the intent that
 * TestSupport.nextStarted returns at the moment of the call, and started drains the remaining
 * starts into class names. The helpers chain: openProto routes to a proto page, and
 * openPresellOrder goes from proto 1 through the presell tab to OperateOrderActivity.
 * openOrderDetail walks from the 我的 tab through an order list to one order, and openBalance and
 * openBookCard build on it. Tests that remove coupons' frozenMoney or the user's addresses put
 * them back in finally.
 */
package com.dralania.mokeng.module.newversion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import ch.ielse.view.SwitchView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.TestSupport.rows
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.module.buy.BuyHomeActivity
import com.dralania.mokeng.module.buy.OrderDetailActivity
import com.dralania.mokeng.module.buy.adapter.BuyListAdapter
import com.dralania.mokeng.module.buy.fragment.BuyListFragment
import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.module.home.SplashActivity
import com.dralania.mokeng.module.login.LoginActivity
import com.dralania.mokeng.module.newversion.fragment.ProtoPresellFragment
import com.jess.arms.utils.ArmsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * A proto (a figure's model page): browse it and react to it, buy or reserve it, pay the balance of its
 * presale order, and request a book card for an order.
 */
@RunWith(RobolectricTestRunner::class)
class ProtoTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Runs before every test, so each test gets the same set-up.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * The default intent is evaluated on each call, so open without an intent takes whatever
     * nextStarted returns at that moment. The controller is returned so that tests can drive the
     * screen's lifecycle.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = TestSupport.nextStarted()) = TestSupport.start(screen, intent)

    /**
     * Throws if id is not found, since findViewById then returns null.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The screens the app started, in order. */
    private fun started(): List<String> = generateSequence { TestSupport.nextStarted(1000) }.map { it.component!!.className }.toList()

    /**
     * Logged in, the app opened a second time: the launch advert the server gave on the first start shows, and
     * tapping it opens what it advertises, here the page of proto 1.
     */
    private fun openProtoFromTheAdvert(): ActivityController<ProductActivity> {
        TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.idle(1000)
        // A second SplashActivity stands for the app being opened again; the intent it starts is
        // used to build MainActivity.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, TestSupport.nextStarted()).setup().get()
        TestSupport.idle(500)
        val advert = main.findViewById<View>(R.id.fl_mask)
        // The advert mask must be showing before it is tapped.
        assertTrue(advert.isShown)
        advert.performClick()
        return open(ProductActivity::class.java)
    }

    /** The page of proto [id], as the app's lists open it. */
    private fun openProto(id: String?): ActivityController<ProductActivity> {
        // A null id leaves KEY_ID out of the route instead of passing null.
        ARouter.getInstance().build("/PAGE/prssoduct").apply { if (id != null) withString("KEY_ID", id) }.navigation()
        return open(ProductActivity::class.java)
    }

    /** On the operate page's presell tab, the first group's sku [sku] chosen as an ordinary buy, not a member quota. */
    private fun chooseAPresellSku(operate: ProductOperateActivity, sku: String): View {
        // first throws if the presell fragment is not among the operate page's fragments.
        val tab = operate.supportFragmentManager.fragments.filterIsInstance<ProtoPresellFragment>().first().requireView()
        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        // the member quota is chosen first; tapping the group drops it and closes the group, a second tap opens it
        rows(list)[0].performClick()
        TestSupport.idle(300)
        rows(list)[0].performClick()
        TestSupport.idle(300)
        // Once the group is open again, the row whose first text equals sku is chosen; first
        // throws if there is no such row.
        rows(list).first { TestSupport.texts(it).firstOrNull() == sku }.performClick()
        TestSupport.idle(300)
        // Returns the tab's bottom button, whose label the caller checks before tapping it.
        return tab.findViewById(R.id.bottom_text)
    }

    /** The order page of proto 1's presell sku "skuProperties 1". */
    private fun openPresellOrder(): OperateOrderActivity {
        val proto = openProto("1").get()
        // product_buy needs a logged-in user, so callers log in before using this helper.
        proto.findViewById<View>(R.id.product_buy).performClick()
        val operate = open(ProductOperateActivity::class.java).get()
        val buy = chooseAPresellSku(operate, "skuProperties 1")
        // The bottom button reads buy once an ordinary sku is chosen.
        assertEquals(operate.getString(R.string.buy), (buy as TextView).text.toString())
        buy.performClick()
        return open(OperateOrderActivity::class.java).get()
    }

    // ------------------------------------------------------------------ browse a proto and react to it

    @Test
    fun browseAProtoAndReactToIt() {
        // The first banner record gets type 0 and content "1", so the advert opened by
        // openProtoFromTheAdvert leads to proto 1.
        TestSupport.backend { records ->
            records.getValue("BannerInfo")[0].apply { put("type", 0L); put("content", "1") }
        }
        val controller = openProtoFromTheAdvert()
        val proto = controller.get()
        assertEquals("初音未来 手办", text(proto, R.id.product_name))
        assertEquals("299", text(proto, R.id.product_price))
        // In proto 1's fixture, the one user who wants it is the logged-in user, since unliking
        // below removes the count.
        assertEquals("1人想要", text(proto, R.id.product_coll))
        // its replies, one of them liked
        val replies = proto.findViewById<RecyclerView>(R.id.product_reply_recycler)
        assertTrue(TestSupport.texts(replies).containsAll(listOf("content 1", "content 2")))
        // Reply 0 starts with one praise; tapping adds the user's, so the count reads 2 after the
        // idle.
        rows(replies)[0].findViewById<View>(R.id.reply_detail_item_praise_layout).performClick()
        TestSupport.idle(800)
        assertEquals("2", rows(replies)[0].findViewById<TextView>(R.id.reply_detail_item_praise_count).text.toString())
        assertTrue(TestSupport.texts(proto.findViewById(R.id.product_recommend_recycler)).containsAll(listOf("无货初音未来 手办", "无货高达 RX-78-2")))
        // unlike it: the count goes, and stays gone when the page loads again; like it again
        proto.findViewById<View>(R.id.product_coll).performClick()
        TestSupport.idle(800)
        assertEquals("想要", text(proto, R.id.product_coll))
        // Pausing and then resuming makes the page load again; the unliked label must survive that
        // reload.
        controller.pause().resume()
        TestSupport.idle(800)
        assertEquals("想要", text(proto, R.id.product_coll))
        proto.findViewById<View>(R.id.product_coll).performClick()
        TestSupport.idle(800)
        assertEquals("1人想要", text(proto, R.id.product_coll))
        // the last section tab is highlighted when tapped
        proto.findViewById<View>(R.id.product_indicator_six).performClick()
        // Only the tapped tab's underline is visible. The first tab's underline becomes INVISIBLE,
        // which keeps its space in the layout.
        assertEquals(View.VISIBLE, proto.findViewById<View>(R.id.product_indicator_six_bottom).visibility)
        assertEquals(View.INVISIBLE, proto.findViewById<View>(R.id.product_indicator_one_bottom).visibility)
        // share it
        proto.findViewById<View>(R.id.header_right).performClick()
        TestSupport.idle(300)
        // The share sheet is a DialogFragment tagged Share, and its dialog must be showing after
        // 300 ms.
        assertTrue((proto.supportFragmentManager.findFragmentByTag("Share") as DialogFragment).dialog!!.isShowing)
        // a recommendation opens its own page
        val recommended = proto.findViewById<RecyclerView>(R.id.product_recommend_recycler)
        // Row 1 of the recommendations is proto 2, so the intent it starts carries KEY_ID 2.
        rows(recommended)[1].performClick()
        val next = TestSupport.nextStarted()!!
        assertEquals(ProductActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("KEY_ID"))
    }

    @Test
    fun aProtoTheServerRejectsIsClosedWithItsMessage() {
        TestSupport.openHome()
        // The backend does not know proto 99.
        ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", "99").navigation()
        // The reset comes before the page is built, so the only toast is the server's message.
        ShadowToast.reset()
        val proto = Robolectric.buildActivity(ProductActivity::class.java, TestSupport.nextStarted()).setup().get()
        // The page shows the server's message unchanged and then finishes.
        assertEquals("该原型不存在或已下架", TestSupport.toast().toString())
        assertTrue(proto.isFinishing)
    }

    @Test
    fun aProtoWithoutIdIsNotOpened() {
        TestSupport.openHome()
        // The route has no KEY_ID.
        ARouter.getInstance().build("/PAGE/prssoduct").navigation()
        // a screen that finishes while it is created is not started or resumed, only destroyed
        val controller = Robolectric.buildActivity(ProductActivity::class.java, TestSupport.nextStarted()).create()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun likingOrBuyingNeedsALogIn() {
        TestSupport.openHome()
        val proto = openProto("1").get()
        // Without a log-in, liking and buying each start LoginActivity instead of acting, and the
        // want count stays the same.
        proto.findViewById<View>(R.id.product_coll).performClick()
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
        proto.findViewById<View>(R.id.product_buy).performClick()
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
        assertEquals("1人想要", text(proto, R.id.product_coll))
    }

    // ------------------------------------------------------------------------------ buy or reserve a proto

    @Test
    fun buyOrReserveAProto() {
        TestSupport.openHome()
        TestSupport.logIn()
        val order = openPresellOrder()
        assertEquals("name 1", text(order, R.id.proto_order_name))
        assertEquals("skuProperties 1", text(order, R.id.proto_order_sku_properties))
        // The deposit label is followed by 19 written with one decimal place.
        assertEquals("${order.getString(R.string.deposit)} ¥19.0", text(order, R.id.proto_order_step_one))
        assertEquals("13900000001", text(order, R.id.proto_order_supplement_phone))
        // the deposit of 19 less the coupon of 5 is taken from the balance: confirm first
        order.findViewById<SwitchView>(R.id.proto_order_agreement_checkbox).performClick()
        order.findViewById<View>(R.id.proto_order_submit).performClick()
        // Paying the whole amount from the balance asks for confirmation first.
        assertTrue(TestSupport.texts(dialog()).contains(order.getString(R.string.full_balance_pay_confirm)))
        ShadowToast.reset()
        TestSupport.click(dialog(), order.getString(R.string.confirm_and_pay))
        assertEquals(order.getString(R.string.pay_success), TestSupport.toast().toString())
        // Starts are drained until OperateResultActivity appears; first throws if the starts run
        // out without it.
        val result = generateSequence { TestSupport.nextStarted(1000) }
            .first { it.component!!.className == OperateResultActivity::class.java.name }
        assertTrue(order.isFinishing)
        // the new order is the user's
        val orders = ArmsUtils.obtainAppComponentFromContext(RuntimeEnvironment.getApplication()).repositoryManager()
            .obtainRetrofitService(OrderService::class.java)
        // The result screen's KEY_ID is the new order's id, which is read back through
        // OrderService.
        val created = orders.orderDetail(result.getStringExtra("KEY_ID")!!).blockingFirst().result
        // 201 is the state the backend gives this paid order, and buyCounts 1 is the single piece
        // bought.
        assertEquals(201, created.state)
        assertEquals(1, created.buyCounts)
    }

    @Test
    fun aProtoOrderLeftToPayGoesToAlipay() {
        TestSupport.openHome()
        TestSupport.logIn()
        // the coupon has frozen part of the balance: the deduction can't be turned off
        val frozenOrder = openPresellOrder()
        // The balance switch refuses to turn off and shows the amount_confirmed_cannot_modified
        // toast.
        frozenOrder.findViewById<SwitchView>(R.id.proto_order_money_checkbox).performClick()
        assertEquals(frozenOrder.getString(R.string.amount_confirmed_cannot_modified), ShadowToast.getTextOfLatestToast())
        // with nothing frozen the balance is turned off, and the order goes to Alipay, whose SDK answers unpaid
        val frozen = mutableListOf<Any>()
        // Every coupon's frozenMoney is removed and kept in order; the !! fails if any coupon
        // lacks it.
        TestSupport.backend { records -> records["CouponAmount"]!!.forEach { frozen.add(it.remove("frozenMoney")!!) } }
        try {
            val order = openPresellOrder()
            // Turning the balance off leaves the whole amount to be paid through Alipay.
            order.findViewById<SwitchView>(R.id.proto_order_money_checkbox).performClick()
            order.findViewById<SwitchView>(R.id.proto_order_agreement_checkbox).performClick()
            ShadowToast.reset()
            order.findViewById<View>(R.id.proto_order_submit).performClick()
            // Waiting up to 15000 ms leaves time for the Alipay SDK's unpaid answer, which shows
            // as ali_pay_failed.
            assertEquals(order.getString(R.string.ali_pay_failed), TestSupport.toast(15000).toString())
            // the unpaid order opens, to be paid later
            assertTrue(started().contains(OrderDetailActivity::class.java.name))
        } finally {
            // The values go back by index, which relies on the coupon records keeping their order.
            TestSupport.backend { records -> records["CouponAmount"]!!.forEachIndexed { i, coupon -> coupon["frozenMoney"] = frozen[i] } }
        }
    }

    @Test
    fun anOrderKeepsItsCountWithinOneAndTheStock() {
        TestSupport.openHome()
        TestSupport.logIn()
        val order = openPresellOrder()
        order.findViewById<View>(R.id.proto_order_count_subtract).performClick()
        // At a count of 1, subtract is refused.
        assertEquals(order.getString(R.string.could_not_be_less), ShadowToast.getTextOfLatestToast())
        // one piece is in stock
        order.findViewById<View>(R.id.proto_order_count_add).performClick()
        // add is refused because stock is one piece, and the count stays at 1.
        assertEquals(order.getString(R.string.quantity_exceeds_limit), ShadowToast.getTextOfLatestToast())
        assertEquals("1", text(order, R.id.proto_order_count))
    }

    @Test
    fun aPresaleOrderNeedsAPhoneAndTheAgreement() {
        TestSupport.openHome()
        TestSupport.logIn()
        val order = openPresellOrder()
        val submit = order.findViewById<View>(R.id.proto_order_submit)
        submit.performClick()
        // The agreement is checked while the phone number is still filled in, so this toast comes
        // from the switch being off.
        assertEquals(order.getString(R.string.agree_agreement_first), ShadowToast.getTextOfLatestToast())
        // Clearing the phone and then turning the agreement on leaves only the phone check to
        // fail.
        order.findViewById<EditText>(R.id.proto_order_supplement_phone).setText("")
        order.findViewById<SwitchView>(R.id.proto_order_agreement_checkbox).performClick()
        submit.performClick()
        assertEquals(order.getString(R.string.fill_in_phone_number_to_receive_paid_notification), ShadowToast.getTextOfLatestToast())
        assertFalse(order.isFinishing)
    }

    @Test
    fun aMemberQuotaBuysOnePiece() {
        TestSupport.openHome()
        TestSupport.logIn()
        // The route opens the operate page for proto 1 directly, with KEY_POSITION 1.
        ARouter.getInstance().build("/PAGE/prssoduct/operate").withString("KEY_ID", "1").withString("KEY_URL", "")
            .withInt("KEY_POSITION", 1).navigation()
        val operate = open(ProductOperateActivity::class.java).get()
        // the first member quota is chosen when the tab opens
        val tab = operate.supportFragmentManager.fragments.filterIsInstance<ProtoPresellFragment>().first().requireView()
        tab.findViewById<View>(R.id.bottom_text).performClick()
        val order = open(OperateOrderActivity::class.java).get()
        // protoOrder.fromVip shows that the order draws on the member quota.
        assertTrue(order.protoOrder.fromVip)
        order.findViewById<View>(R.id.proto_order_count_add).performClick()
        // A quota order allows one piece, so add is refused.
        assertEquals(order.getString(R.string.reserved_quota_limit_buy_one), ShadowToast.getTextOfLatestToast())
    }

    // ------------------------------------------------------------------------------- the order screens

    /** Logged in, 我的's order tile [tile]: the detail of order [id] in the tab of orders of [type]. */
    private fun openOrderDetail(tile: Int, type: Int, id: String): ActivityController<OrderDetailActivity> {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // The 我的 tab is found by its text, and idling lets it show before the tile is tapped.
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(tile).performClick()
        val home = open(BuyHomeActivity::class.java).get()
        // The list fragment whose orderType equals type; first throws if there is none.
        val list = home.supportFragmentManager.fragments.filterIsInstance<BuyListFragment>().first { it.orderType == type }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row is found by the order's position in the adapter data. A missing id gives -1 and
        // the index below fails, and that position must be among the rows laid out.
        val position = (list.adapter as BuyListAdapter).data.indexOfFirst { it.id == id }
        // Tapping buy_item_detail on the row opens the order detail.
        rows(list)[position].findViewById<View>(R.id.buy_item_detail).performClick()
        return open(OrderDetailActivity::class.java)
    }

    /** Runs [block] while the user has no address, then saves the addresses again. */
    private fun withoutAddresses(block: () -> Unit) {
        val users = ArmsUtils.obtainAppComponentFromContext(RuntimeEnvironment.getApplication()).repositoryManager()
            .obtainRetrofitService(UserService::class.java)
        // The addresses are read before they are deleted so they can be sent again afterwards.
        val saved = users.addressList().blockingFirst().result
        saved.forEach { users.addressDelete(it.id).blockingFirst() }
        try {
            block()
        } finally {
            saved.forEach {
                // Each saved address is sent back with its fields but without its id.
                users.addressUpdate(mapOf("reciver" to it.reciver, "mobile" to it.mobile, "areaAddress" to it.areaAddress,
                    "address" to it.address, "isDefault" to it.isDefault)).blockingFirst()
            }
        }
    }

    // ------------------------------------------------------------------------------ pay a presale balance

    private fun openBalance(): OperateBalanceActivity {
        // Order 1005 is reached through the daifukuan tile, in the list whose orderType is 0.
        val detail = openOrderDetail(R.id.daifukuan, 0, "1005").get()
        // The detail's bottom-right button leads to paying the balance.
        detail.findViewById<View>(R.id.order_detail_bottom_right).performClick()
        return open(OperateBalanceActivity::class.java).get()
    }

    @Test
    fun payAPresaleBalance() {
        val balance = openBalance()
        // Order 1005 has a deposit of 50 and a supplement payment of 150.
        assertEquals("${balance.getString(R.string.deposit)} ¥50.0", text(balance, R.id.proto_order_step_one))
        assertEquals("${balance.getString(R.string.supplement_payment)} ¥150.0", text(balance, R.id.proto_order_step_two))
        // the frozen 19 of the balance is taken, and the deduction can't be changed
        balance.findViewById<View>(R.id.proto_order_money_used).performClick()
        assertEquals(balance.getString(R.string.amount_confirmed_cannot_modified), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        balance.findViewById<View>(R.id.proto_order_submit).performClick()
        assertEquals(balance.getString(R.string.pay_success), TestSupport.toast().toString())
        // Starts are drained, and the result screen must be among them.
        assertTrue(started().contains(OperateResultActivity::class.java.name))
        assertTrue(balance.isFinishing)
    }

    @Test
    fun aBalanceNeedsAnAddress() = withoutAddresses {
        val balance = openBalance()
        // With no address, the empty-address placeholder shows in place of an address.
        assertTrue(balance.findViewById<View>(R.id.proto_order_address_empty).isShown)
        balance.findViewById<View>(R.id.proto_order_submit).performClick()
        assertEquals(balance.getString(R.string.shipping_address_not_been_added), ShadowToast.getTextOfLatestToast())
        assertFalse(balance.isFinishing)
    }

    // ------------------------------------------------------------------------------------ request a book card

    private fun openBookCard(): Pair<OrderDetailActivity, OperateBookCardActivity> {
        val detail = openOrderDetail(R.id.daifukuan, 0, "1005").get()
        val link = detail.findViewById<View>(R.id.order_detail_book_card)
        // The book-card link shows on order 1005 before the request is made.
        assertTrue(link.isShown)
        link.performClick()
        return detail to open(OperateBookCardActivity::class.java).get()
    }

    @Test
    fun requestABookCard() {
        val (detail, card) = openBookCard()
        assertEquals("预售 明日方舟 阿米娅", text(card, R.id.order_detail_product_name))
        // The book-card page shows a price of ¥0.
        assertEquals("¥0", text(card, R.id.order_detail_product_price))
        // The address line is filled in from the user's saved address.
        assertTrue(text(card, R.id.proto_order_address_name_phone).isNotEmpty())
        card.findViewById<View>(R.id.proto_order_submit).performClick()
        TestSupport.idle(800)
        // After an idle of 800 ms the request has completed and the card page has closed.
        assertTrue(card.isFinishing)
        // the order goes on under its new id, with its book card
        val number = text(detail, R.id.order_detail_order_number)
        // The detail page, still alive under the card page, shows a new order number that keeps
        // the MK prefix, so it was refreshed.
        assertNotEquals("订单编号：MK1005", number)
        assertTrue(number.startsWith("订单编号：MK"))
        assertFalse(detail.findViewById<View>(R.id.order_detail_book_card).isShown)
    }

    @Test
    fun aBookCardNeedsAnAddress() = withoutAddresses {
        val (_, card) = openBookCard()
        // With no address, the placeholder shows and submit only shows a toast.
        assertTrue(card.findViewById<View>(R.id.proto_order_address_empty).isShown)
        card.findViewById<View>(R.id.proto_order_submit).performClick()
        assertEquals(card.getString(R.string.shipping_address_not_been_added), ShadowToast.getTextOfLatestToast())
        assertFalse(card.isFinishing)
    }
}
