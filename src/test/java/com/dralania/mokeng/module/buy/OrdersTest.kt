/*
 * Robolectric tests that walk a logged-in user through the order screens, with the server started
 * once for the class and routes registered again before each test. The helpers chain together:
 * openOrders taps a tile on 我的 and opens BuyHomeActivity, list, orders, labels and row read one
 * tab's RecyclerView, and openDetail picks a row by order id and opens OrderDetailActivity. Each
 * screen is built from the intent its predecessor started, so every open call must come right
 * after the click that launches that screen. Results from sub-screens are handed back by hand
 * through receiveResult. withoutAddresses removes the user's addresses around a block and puts
 * them back afterwards, even when the block fails.
 */
package com.dralania.mokeng.module.buy

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.OrderListInfo
import com.dralania.mokeng.module.buy.adapter.BuyListAdapter
import com.dralania.mokeng.module.buy.fragment.BuyListFragment
import com.dralania.mokeng.module.home.EditActivity
import com.dralania.mokeng.module.mine.AddressPickActivity
import com.jess.arms.utils.ArmsUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * My orders, from 我的's order tiles: see the list, search it, see and manage one order, pay an order or
 * the balance of several, and ship, renew or pay the postage of a stored one.
 */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Routes are registered again before every test, after the per-class server start.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * By default the intent is whatever was started last, so this must directly follow the click
     * that started the screen; a caller may pass a different intent instead.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = TestSupport.nextStarted()) = TestSupport.start(screen, intent)

    /** Logged in, 我的's order tile [tile] tapped: the order list it opens. */
    private fun openOrders(tile: Int): BuyHomeActivity {
        // The order matters: the home screen is opened, the user logs in, 我的 is tapped, and only
        // then can the tile be found and clicked.
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        // The tile click starts BuyHomeActivity, and open picks up that started intent.
        main.findViewById<View>(tile).performClick()
        return open(BuyHomeActivity::class.java).get()
    }

    /** The list of the tab that shows orders of [type] (-1 all, 0 to pay, 1 to ship, 2 to receive, 3 done). */
    private fun list(home: BuyHomeActivity, type: Int): RecyclerView =
        home.supportFragmentManager.fragments.filterIsInstance<BuyListFragment>().first { it.orderType == type }
            .requireView().findViewById(R.id.recyclerView)

    /**
     * These are the adapter's loaded orders, not only the rows on screen, so a later page shows up
     * here after it loads.
     */
    private fun orders(list: RecyclerView) = (list.adapter as BuyListAdapter).data

    /**
     * Each row is scrolled into view before its state label is read, because RecyclerView binds
     * only rows that are laid out.
     */
    private fun labels(list: RecyclerView) =
        (0 until orders(list).size).map { row(list, it).findViewById<TextView>(R.id.buy_item_state).text.toString() }

    private fun row(list: RecyclerView, position: Int): View {
        // The scroll, then the idle, let the list lay out the row, so that its view holder exists.
        list.scrollToPosition(position)
        TestSupport.idle(100)
        // The !! fails the test when the position has no bound holder, including -1 from a failed
        // lookup.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** From the order tile [tile], the detail of order [id]. */
    private fun openDetail(tile: Int, type: Int, id: String): ActivityController<OrderDetailActivity> {
        // If no order has the id, indexOfFirst gives -1, and row then fails instead of clicking a
        // wrong row.
        val list = list(openOrders(tile), type)
        row(list, orders(list).indexOfFirst { it.id == id }).findViewById<View>(R.id.buy_item_detail).performClick()
        val detail = open(OrderDetailActivity::class.java)
        // This proves the detail screen received the id of the row that was tapped.
        assertEquals(id, detail.get().orderId)
        return detail
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The view of the dialog fragment shown under [tag], by the activity or one of its fragments. */
    private fun sheet(activity: FragmentActivity, tag: String): View {
        // The tag is looked up in this manager first and then, depth first, in each fragment's
        // child manager, so a dialog shown by a nested fragment is found as well; the first match
        // wins.
        fun find(fm: FragmentManager): DialogFragment? = fm.findFragmentByTag(tag) as DialogFragment?
            ?: fm.fragments.asSequence().mapNotNull { find(it.childFragmentManager) }.firstOrNull()
        // Fails the test when no dialog is shown under the tag.
        return find(activity.supportFragmentManager)!!.requireView()
    }

    /**
     * The payment tests reset ShadowToast before their click, so the latest toast read after
     * TestSupport.toast() comes from that click; the result is null if no toast was shown.
     */
    private fun waitForToast(): String? {
        TestSupport.toast()
        return ShadowToast.getTextOfLatestToast()
    }

    /** Runs [block] while the user has no address, then saves the addresses again. */
    private fun withoutAddresses(block: () -> Unit) {
        // UserService is taken from the app component, so these calls go straight to the server
        // and do not use any screen.
        val users = ArmsUtils.obtainAppComponentFromContext(RuntimeEnvironment.getApplication()).repositoryManager()
            .obtainRetrofitService(UserService::class.java)
        // blockingFirst blocks until the first response arrives, so the saved list is complete
        // before any deletes start.
        val saved = users.addressList().blockingFirst().result
        // Each address is deleted by its id, leaving the user with no address at all while the
        // block runs.
        saved.forEach { users.addressDelete(it.id).blockingFirst() }
        // The finally block restores the addresses even when an assertion in the block throws, so
        // later tests still see them.
        try {
            block()
        } finally {
            saved.forEach {
                // Each address is added back from its stored fields; no id is passed.
                users.addressUpdate(mapOf("reciver" to it.reciver, "mobile" to it.mobile, "areaAddress" to it.areaAddress,
                    "address" to it.address, "isDefault" to it.isDefault)).blockingFirst()
            }
        }
    }

    // ------------------------------------------------------------------------------ see my orders

    @Test
    fun seeMyOrders() {
        // The pager page index is the order type plus one: this tile shows type 0 on page 1, and
        // 已完成 shows type 3 on page 4, while type -1, all orders, sits on page 0.
        val home = openOrders(R.id.daifukuan)
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(1, pager.currentItem)
        val toPay = list(home, 0)
        assertTrue(orders(toPay).size >= 3)
        // The state codes 101, 121 and 122 are all expected on the to-pay tab.
        assertTrue(orders(toPay).all { it.state == 101 || it.state == 121 || it.state == 122 })
        assertTrue(labels(toPay).contains(home.getString(R.string.wait_pay)))
        (TestSupport.find(home.window.decorView) { it is ClipPagerTitleView && it.text == "已完成" })!!.performClick()
        TestSupport.idle(300)
        assertEquals(4, pager.currentItem)
        val done = labels(list(home, 3))
        assertTrue(done.containsAll(listOf(home.getString(R.string.transaction_success), home.getString(R.string.transaction_cancel))))
    }

    @Test
    fun moreOrdersLoadAtTheEndOfTheList() {
        // The all-orders tab, type -1, holds ten orders after its first load.
        val all = list(openOrders(R.id.mine_bug), -1)
        assertEquals(10, orders(all).size)
        // The last row is scrolled into view so the drag below starts at the end of the list.
        all.scrollToPosition(9)
        TestSupport.idle(100)
        // pull the list up past its end
        val layout = all.parent as SmartRefreshLayout
        // The drag goes down at y 400, moves from 380 to 0 in steps of 20 (twenty moves, stamped
        // t+20 up to t+400), and lifts at t+420, so the list is pulled upward past its end.
        val t = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400f, 0))
        for (y in 380 downTo 0 step 20) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, x, y.toFloat(), 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, 0f, 0))
        TestSupport.idle(800)
        assertTrue(orders(all).size > 10)
        // All ids are still distinct after the append, so the next page did not repeat orders from
        // the first.
        assertEquals(orders(all).size, orders(all).map(OrderListInfo::id).toSet().size)
    }

    @Test
    fun deleteAFinishedOrder() {
        val done = list(openOrders(R.id.yiwancheng), 3)
        val before = orders(done).size
        // The test needs a finished order in state 311; if there is none, the position is -1 and
        // row fails.
        val position = orders(done).indexOfFirst { it.state == 311 }
        val delete = row(done, position).findViewById<View>(R.id.buy_item_delete)
        assertTrue(delete.isShown)
        delete.performClick()
        // Deleting asks for confirmation first; the order is removed only after 删除 is tapped in
        // the dialog.
        assertTrue(TestSupport.texts(dialog()).contains("删除后不可恢复\n确认删除？"))
        TestSupport.click(dialog(), "删除")
        TestSupport.idle(800)
        assertEquals(before - 1, orders(done).size)
        // No order in state 311 remains, so the row that went was the one tapped.
        assertTrue(orders(done).none { it.state == 311 })
    }

    // --------------------------------------------------------------------------- search my orders

    private fun openSearch(): OrderSearchActivity {
        TestSupport.openHome()
        TestSupport.logIn()
        // The search screen is opened from the business home, reached by its route, through the
        // header's right button.
        ARouter.getInstance().build("/PAGE/business/home").navigation()
        val business = open(BusinessHomeActivity::class.java).get()
        business.findViewById<View>(R.id.header_right).performClick()
        return open(OrderSearchActivity::class.java).get()
    }

    /**
     * The product names of the orders in the result list.
     */
    private fun found(search: OrderSearchActivity) =
        (search.findViewById<RecyclerView>(R.id.recyclerView).adapter as BuyListAdapter).data.map { it.pName }

    @Test
    fun searchMyOrders() {
        val search = openSearch()
        val box = search.findViewById<EditText>(R.id.search_edit)
        // Typing alone runs a search; no search action is needed for the first result.
        box.setText("高达")
        TestSupport.idle(800)
        assertEquals(listOf("高达 RX-78-2"), found(search))
        // The search action is sent before the box is cleared, so the keyword shows up as a chip
        // in search_flex, which the next lines look for.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        box.setText("")
        val chip = TestSupport.find(search.findViewById(R.id.search_flex)) { it is TextView && it.text == "高达" }!!
        assertTrue(chip.isShown)
        // Tapping the chip puts its text back in the box, and that search yields the same single
        // order.
        chip.performClick()
        assertEquals("高达", box.text.toString())
        TestSupport.idle(800)
        assertEquals(listOf("高达 RX-78-2"), found(search))
    }

    @Test
    fun aClearedBoxSendsNothing() {
        val search = openSearch()
        val box = search.findViewById<EditText>(R.id.search_edit)
        // Typing and then clearing at once must leave no results and keep the result layout
        // hidden.
        box.setText("高达")
        box.setText("")
        TestSupport.idle(800)
        assertTrue(found(search).isEmpty())
        assertFalse(search.findViewById<View>(R.id.search_result_layout).isShown)
    }

    // ------------------------------------------------------------------ see and manage one order

    @Test
    fun seeAndManageOneOrder() {
        val detail = openDetail(R.id.daifukuan, 0, "1001").get()
        assertEquals("待付款", text(detail, R.id.order_detail_order_transfer_complete))
        // The time left must read exactly one hour or between 50:00 and 59:59 minutes, so a few
        // minutes passing before the check do not fail it; for example "00 : 59 : 42" matches.
        val left = "(01 : 00 : 00|00 : 5\\d : \\d\\d)"
        assertTrue(text(detail, R.id.order_detail_order_transfer_complete1).matches(Regex("请在${left}内完成付款")))
        // the pay button counts down too
        assertTrue(text(detail, R.id.order_detail_bottom_right).matches(Regex("立即支付 \\($left\\)")))
        assertEquals("订单编号：MK1001", text(detail, R.id.order_detail_order_number))
        // Copying shows the copy_success toast, and the clipboard holds the whole label, prefix
        // included.
        detail.findViewById<View>(R.id.order_detail_order_number_copy).performClick()
        assertEquals(detail.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("订单编号：MK1001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // the items of the order
        detail.findViewById<View>(R.id.proto_order_layout).performClick()
        TestSupport.idle(300)
        assertTrue(TestSupport.texts(sheet(detail, "MoLiDeliverProductDialog1")).containsAll(listOf("共2件", "pName 1", "pName 2")))
        // a remark for the seller
        assertEquals(detail.getString(R.string.remark_to_seller), text(detail, R.id.order_detail_spot_remark))
        detail.findViewById<View>(R.id.order_detail_spot_remark).performClick()
        // The remark is edited in EditActivity, started for result with request code 6001 and
        // built here from that intent.
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(6001, started.requestCode)
        val edit = Robolectric.buildActivity(EditActivity::class.java, started.intent).setup().get()
        edit.findViewById<EditText>(R.id.edit_edit).setText("请用纸箱包装")
        edit.findViewById<View>(R.id.header_right).performClick()
        // receiveResult hands EditActivity's result code and intent back to the detail screen, as
        // a return from the editor would.
        shadowOf(detail).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        TestSupport.idle(800)
        assertEquals("请用纸箱包装", text(detail, R.id.order_detail_spot_remark))
    }

    @Test
    fun changeTheAddressOfAnUnpaidOrder() {
        val detail = openDetail(R.id.daifukuan, 0, "1001").get()
        detail.findViewById<View>(R.id.order_detail_receive_layout).performClick()
        val started = shadowOf(detail).nextStartedActivityForResult
        // The address is picked in AddressPickActivity, started for result with request code 6003.
        assertEquals(6003, started.requestCode)
        val pick = Robolectric.buildActivity(AddressPickActivity::class.java, started.intent).setup().get()
        TestSupport.idle(800)
        val addresses = pick.findViewById<RecyclerView>(R.id.address_recycler)
        // Tapping the last address sets the pick screen's result, and that result carries the
        // AddressInfo under KEY_OBJECT.
        addresses.findViewHolderForAdapterPosition(addresses.adapter!!.itemCount - 1)!!.itemView.performClick()
        val chosen = shadowOf(pick).resultIntent.getSerializableExtra("KEY_OBJECT") as AddressInfo
        shadowOf(detail).receiveResult(started.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        TestSupport.idle(800)
        // The name line is the receiver, two spaces, then the mobile number.
        assertEquals("${chosen.reciver}  ${chosen.mobile}", text(detail, R.id.order_detail_receive_name))
        assertEquals(chosen.address, text(detail, R.id.order_detail_receive_address))
    }

    @Test
    fun cancelAnUnpaidOrder() {
        // Order 1002 is cancelled, which must hide the whole bottom action bar.
        val detail = openDetail(R.id.daifukuan, 0, "1002").get()
        TestSupport.click(detail.window.decorView, "取消订单")
        TestSupport.idle(800)
        assertEquals(detail.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast())
        assertEquals(detail.getString(R.string.transaction_cancel), text(detail, R.id.order_detail_order_transfer_complete))
        assertFalse(detail.findViewById<View>(R.id.order_detail_bottom_layout).isShown)
    }

    @Test
    fun confirmReceipt() {
        // Order 1003 is awaiting receipt and shows its tracking number.
        val detail = openDetail(R.id.daishouhuo, 2, "1003").get()
        assertEquals("快递单号：SF1003", text(detail, R.id.order_detail_order_transfer_complete2))
        TestSupport.click(detail.window.decorView, detail.getString(R.string.received_confirm))
        assertTrue(TestSupport.texts(dialog()).contains(detail.getString(R.string.received_confirm1)))
        // After the user confirms, the bottom button changes to go_evaluation, and a second dialog
        // offers to bind a property card.
        TestSupport.click(dialog(), "确定")
        TestSupport.idle(800)
        assertEquals(detail.getString(R.string.go_evaluation), text(detail, R.id.order_detail_bottom_right))
        // the order can be bound to a property card
        assertTrue(TestSupport.texts(dialog()).contains(detail.getString(R.string.bind_property_card_confirm)))
    }

    @Test
    fun theReminderPhoneMustBeChangedAndNotEmpty() {
        // Saving the phone is checked three ways: an unchanged number asks for an edit, a single
        // space counts as empty, and a new number saves.
        val detail = openDetail(R.id.daifukuan, 0, "1004").get()
        val phone = detail.findViewById<EditText>(R.id.order_detail_transfer_phone)
        val save = detail.findViewById<View>(R.id.order_detail_transfer_phone_btn)
        assertEquals("13800001004", phone.text.toString())
        save.performClick()
        assertEquals(detail.getString(R.string.pls_edit_phone_number), ShadowToast.getTextOfLatestToast())
        phone.setText(" ")
        TestSupport.idle(300)
        save.performClick()
        assertEquals(detail.getString(R.string.fill_in_phone_number), ShadowToast.getTextOfLatestToast())
        phone.setText("13900001004")
        TestSupport.idle(300)
        save.performClick()
        TestSupport.idle(800)
        assertEquals(detail.getString(R.string.update_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anOrderWithoutIdIsNotOpened() {
        TestSupport.openHome()
        // The route is navigated with no KEY_ID extra, so the intent built from it carries no
        // order id.
        ARouter.getInstance().build("/PAGE/order/detail").navigation()
        // a screen that finishes while it is created is not started or resumed
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, TestSupport.nextStarted()).create().get()
        assertEquals(detail.getString(R.string.no_order_id), ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
    }

    // ------------------------------------------------------------------------------ pay an order

    @Test
    fun payAnOrder() {
        val detail = openDetail(R.id.daifukuan, 0, "1001").get()
        detail.findViewById<View>(R.id.order_detail_bottom_right).performClick()
        TestSupport.idle(300)
        // The pay sheet under Order_Pay shows the order's amount, 128.00.
        val pay = sheet(detail, "Order_Pay")
        assertEquals("128.00", pay.findViewById<TextView>(R.id.product_pay_money).text.toString())
        pay.findViewById<View>(R.id.order_pay_ali_layout).performClick()
        // The toast is reset before the click, so the toast read next is the Alipay result, which
        // the test expects to be ali_pay_failed.
        ShadowToast.reset()
        pay.findViewById<View>(R.id.product_pay_sure).performClick()
        assertEquals(detail.getString(R.string.ali_pay_failed), waitForToast())
    }

    /** From 我的's 待发货 tile, the list's pay-all button. */
    private fun openFastPay(): OrderFastPayActivity {
        val home = openOrders(R.id.daifahuo)
        // The same lookup as list(home, 1), but the view read is the tab's pay-all button.
        val bottom = home.supportFragmentManager.fragments.filterIsInstance<BuyListFragment>().first { it.orderType == 1 }
            .requireView().findViewById<View>(R.id.buy_bottom)
        assertTrue(bottom.isShown)
        bottom.performClick()
        return open(OrderFastPayActivity::class.java).get()
    }

    /** Ticks the first seller of the fast-pay list and submits. */
    private fun submitFirstSeller(fastPay: OrderFastPayActivity) {
        val submit = fastPay.findViewById<View>(R.id.order_fast_pay_submit)
        val sellers = fastPay.findViewById<RecyclerView>(R.id.order_fast_pay_recycler)
        // Ticking the first seller ticks its orders, and the count shows 2 for that seller.
        sellers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.order_fast_pay_item_seller_check).performClick()
        TestSupport.idle(300)
        assertTrue(submit.isEnabled)
        assertEquals(fastPay.getString(R.string.product_choose_count, 2), text(fastPay, R.id.order_fast_pay_count))
        submit.performClick()
        TestSupport.idle(1500)
    }

    @Test
    fun payTheBalanceOfSeveralOrders() {
        val fastPay = openFastPay()
        submitFirstSeller(fastPay)
        // With an address on file, the confirm sheet shows the address, and submitting opens the
        // pay sheet.
        val confirm = sheet(fastPay, "Order_Confirm")
        assertTrue(confirm.findViewById<View>(R.id.order_create_address_layout).isShown)
        confirm.findViewById<View>(R.id.order_create_submit).performClick()
        TestSupport.idle(800)
        val pay = sheet(fastPay, "Order_Pay")
        pay.findViewById<View>(R.id.order_pay_wechat_layout).performClick()
        ShadowToast.reset()
        pay.findViewById<View>(R.id.product_pay_sure).performClick()
        assertEquals(fastPay.getString(R.string.wechat_pay_failed), waitForToast())
    }

    @Test
    fun nothingTickedCannotBeSubmitted() {
        val fastPay = openFastPay()
        val check = fastPay.findViewById<RecyclerView>(R.id.order_fast_pay_recycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.order_fast_pay_item_seller_check)
        // Ticking and then unticking the same seller brings the count back to 0 and disables
        // submit.
        check.performClick()
        TestSupport.idle(300)
        assertTrue(fastPay.findViewById<View>(R.id.order_fast_pay_submit).isEnabled)
        check.performClick()
        TestSupport.idle(300)
        assertEquals(fastPay.getString(R.string.product_choose_count, 0), text(fastPay, R.id.order_fast_pay_count))
        assertFalse(fastPay.findViewById<View>(R.id.order_fast_pay_submit).isEnabled)
    }

    @Test
    fun theBalanceOfSeveralOrdersNeedsAnAddress() = withoutAddresses {
        val fastPay = openFastPay()
        submitFirstSeller(fastPay)
        val confirm = sheet(fastPay, "Order_Confirm")
        assertTrue(confirm.findViewById<View>(R.id.order_create_new_address).isShown)
        confirm.findViewById<View>(R.id.order_create_submit).performClick()
        assertEquals(fastPay.getString(R.string.shipping_address_not_been_added), ShadowToast.getTextOfLatestToast())
    }

    // -------------------------------------------------- ship, renew or pay the postage of a stored order

    private fun openDeliver(id: String): Pair<ActivityController<OrderDetailActivity>, OrderDeliverActivity> {
        // The controller is returned so a test can pause and resume the detail screen afterwards;
        // the order must be in the depositing state.
        val detail = openDetail(R.id.daifahuo, 1, id)
        assertEquals(detail.get().getString(R.string.depositing), text(detail.get(), R.id.order_detail_order_transfer_complete))
        TestSupport.click(detail.get().window.decorView, detail.get().getString(R.string.delivery))
        return detail to open(OrderDeliverActivity::class.java).get()
    }

    @Test
    fun shipAStoredOrder() {
        val (detail, deliver) = openDeliver("1006")
        assertTrue(text(deliver, R.id.proto_order_address_name_phone).isNotEmpty())
        // the balance covers the postage: confirm first
        assertEquals("${deliver.getString(R.string.confirm_delivery)}  ¥0.0", text(deliver, R.id.proto_order_submit))
        deliver.findViewById<View>(R.id.proto_order_submit).performClick()
        assertTrue(TestSupport.texts(dialog()).contains(deliver.getString(R.string.full_balance_pay_confirm)))
        TestSupport.click(dialog(), deliver.getString(R.string.confirm_and_pay))
        TestSupport.idle(800)
        assertTrue(deliver.isFinishing)
        // The test expects the detail screen to show the new state after this pause and resume.
        detail.pause().resume()
        TestSupport.idle(800)
        assertEquals("待发货", text(detail.get(), R.id.order_detail_order_transfer_complete))
    }

    @Test
    fun theRestIsPaidThroughAlipay() {
        val (_, deliver) = openDeliver("1008")
        // Tapping the money checkbox leaves ¥15.0 to pay by Alipay on order 1008.
        deliver.findViewById<View>(R.id.proto_order_money_checkbox).performClick()
        assertEquals("${deliver.getString(R.string.confirm_delivery)}  ¥15.0", text(deliver, R.id.proto_order_submit))
        ShadowToast.reset()
        deliver.findViewById<View>(R.id.proto_order_submit).performClick()
        assertEquals(deliver.getString(R.string.ali_pay_failed), waitForToast())
        // After the failed payment the ship screen stays open.
        assertFalse(deliver.isFinishing)
    }

    @Test
    fun theDeductionMustBeGivenNotZeroAndWithinTheLimit() {
        val (_, deliver) = openDeliver("1008")
        deliver.findViewById<View>(R.id.proto_order_money_used).performClick()
        // The amount dialog is checked in order: empty, then zero, then over the limit, and 20 is
        // over it.
        val amount = dialog()
        val edit = amount.findViewById<EditText>(R.id.edit_content)
        edit.setText("")
        amount.findViewById<View>(R.id.btn_pos).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        edit.setText("0")
        amount.findViewById<View>(R.id.btn_pos).performClick()
        assertEquals("不能为0", ShadowToast.getTextOfLatestToast())
        edit.setText("20")
        amount.findViewById<View>(R.id.btn_pos).performClick()
        assertEquals("输入超过最高限额", ShadowToast.getTextOfLatestToast())
        edit.setText("5")
        amount.findViewById<View>(R.id.btn_pos).performClick()
        TestSupport.idle(300)
        // Deducting 5 from the 15 due leaves ¥10.0.
        assertEquals("${deliver.getString(R.string.confirm_delivery)}  ¥10.0", text(deliver, R.id.proto_order_submit))
    }

    @Test
    fun aStoredOrderNeedsAnAddressToShip() = withoutAddresses {
        val (_, deliver) = openDeliver("1008")
        // With no address on file, the empty-address view is shown and shipping is refused.
        assertTrue(deliver.findViewById<View>(R.id.proto_order_address_empty).isShown)
        deliver.findViewById<View>(R.id.proto_order_submit).performClick()
        assertEquals(deliver.getString(R.string.shipping_address_not_been_added), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun renewStorage() {
        val detail = openDetail(R.id.daifahuo, 1, "1007").get()
        detail.findViewById<View>(R.id.order_detail_deposit_renewal).performClick()
        val renewal = open(OrderDepositRenewalActivity::class.java).get()
        // Renewing storage for order 1007 costs +¥10, paid from the balance once the user
        // confirms.
        assertEquals("+¥10", text(renewal, R.id.deposit_renewal_money))
        renewal.findViewById<View>(R.id.proto_order_submit).performClick()
        assertTrue(TestSupport.texts(dialog()).contains(renewal.getString(R.string.full_balance_pay_confirm)))
        TestSupport.click(dialog(), renewal.getString(R.string.confirm_and_pay))
        TestSupport.idle(800)
        assertEquals(renewal.getString(R.string.renewal_success), ShadowToast.getTextOfLatestToast())
        assertTrue(renewal.isFinishing)
    }

    @Test
    fun payTheHostingPostage() {
        val detail = openDetail(R.id.daifahuo, 1, "1007").get()
        // The deposit_sell button opens the postage screen, and it finishes after a balance
        // payment.
        detail.findViewById<View>(R.id.order_detail_deposit_sell).performClick()
        val postage = open(OrderPayExpressMoneyActivity::class.java).get()
        assertEquals(postage.getString(R.string.pay_the_hosting_postage), text(postage, R.id.header_title))
        postage.findViewById<View>(R.id.proto_order_submit).performClick()
        assertTrue(TestSupport.texts(dialog()).contains(postage.getString(R.string.full_balance_pay_confirm)))
        TestSupport.click(dialog(), postage.getString(R.string.confirm_and_pay))
        TestSupport.idle(800)
        assertTrue(postage.isFinishing)
    }
}
