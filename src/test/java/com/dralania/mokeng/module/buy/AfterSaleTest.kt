/*
 * Exercises order flows after a sale, from the seller's side and the buyer's. openDetail reaches
 * OrderDetailActivity from a 我的 order tile and a BuyHomeActivity tab. openRefundAsSeller reaches
 * OrderRefundDetailActivity from the business order list. Both find the row by order id in the
 * BuyListAdapter data and keep the built screen's ActivityController, so a test can pause and
 * resume it after a sub-screen finishes and then read what it shows. The refuse, after-sale,
 * comment and express screens are checked by their toasts, isFinishing and the texts the parent
 * shows on return. sheet searches the whole fragment tree for a tagged dialog fragment.
 */
package com.dralania.mokeng.module.buy

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.module.buy.adapter.BuyListAdapter
import com.dralania.mokeng.module.buy.fragment.BuyListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * After a sale: the seller handles a refund, the buyer asks for after-sales service, reviews an order and
 * tracks its parcel.
 */
@RunWith(RobolectricTestRunner::class)
class AfterSaleTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The view of the dialog fragment shown under [tag], by the activity or one of its fragments. */
    private fun sheet(activity: FragmentActivity, tag: String): View {
        // Recursive and depth first: this manager's tag is checked first, then each fragment's
        // child manager in turn, and the first match wins. The cast gives null when the tag is
        // absent and throws if the tag holds a fragment that isn't a dialog.
        fun find(fm: FragmentManager): DialogFragment? = fm.findFragmentByTag(tag) as DialogFragment?
            ?: fm.fragments.asSequence().mapNotNull { find(it.childFragmentManager) }.firstOrNull()
        // !! fails the test if no manager in the tree holds the tag.
        return find(activity.supportFragmentManager)!!.requireView()
    }

    /** In the order list of [home]'s tab [type] (-1 all), taps the row of order [id]. */
    private fun tapOrder(home: FragmentActivity, type: Int, id: String) {
        // orderType picks the tab's list fragment, and first throws if no list has that type.
        val list = home.supportFragmentManager.fragments.filterIsInstance<BuyListFragment>().first { it.orderType == type }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row is found in the adapter's data by id, not by its text; an unknown id gives -1
        // and the lookup below then fails.
        val position = (list.adapter as BuyListAdapter).data.indexOfFirst { it.id == id }
        list.scrollToPosition(position)
        TestSupport.idle(100)
        // The row's buy_item_detail view is tapped, not the row itself.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.buy_item_detail).performClick()
    }

    /** Logged in, 我的's order tile [tile] tapped, then order [id] of tab [type]: its detail. */
    private fun openDetail(tile: Int, type: Int, id: String): ActivityController<OrderDetailActivity> {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(tile).performClick()
        tapOrder(TestSupport.open(BuyHomeActivity::class.java), type, id)
        // The tap starts a screen that Robolectric doesn't run, so its class is asserted and the
        // screen is then built from that same intent.
        val next = TestSupport.nextStarted()!!
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        // setup runs create, start and resume; the controller is returned so tests can drive later
        // lifecycle steps.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, next).setup()
        TestSupport.idle(800)
        return detail
    }

    // ------------------------------------------------------------------ the seller handles a refund

    /** Logged in, the business order list, the refund of order [id] opened from its row. */
    private fun openRefundAsSeller(id: String): ActivityController<OrderRefundDetailActivity> {
        TestSupport.openHome()
        TestSupport.logIn()
        // The business list is reached by route, and its all tab (-1) holds the refund rows.
        ARouter.getInstance().build("/PAGE/business/home").navigation()
        tapOrder(TestSupport.open(BusinessHomeActivity::class.java), -1, id)
        val next = TestSupport.nextStarted()!!
        assertEquals(OrderRefundDetailActivity::class.java.name, next.component!!.className)
        val refund = Robolectric.buildActivity(OrderRefundDetailActivity::class.java, next).setup()
        TestSupport.idle(800)
        // Each seller test starts from a refund that is waiting to be processed.
        assertEquals(refund.get().getString(R.string.process_refund_request), text(refund.get(), R.id.order_refund_detail_state))
        return refund
    }

    @Test
    fun sellerRefusesARefund() {
        val refund = openRefundAsSeller("1011")
        val page = refund.get()
        // Order 1011 offers reject on btn1 and agree on btn2.
        assertEquals(page.getString(R.string.reject_apply), text(page, R.id.order_refund_detail_btn1))
        assertEquals(page.getString(R.string.agree_refund), text(page, R.id.order_refund_detail_btn2))
        page.findViewById<View>(R.id.order_refund_detail_btn1).performClick()
        val refuse = TestSupport.open(OrderRefundRefuseActivity::class.java)
        assertEquals("退款 间谍过家家 阿尼亚", text(refuse, R.id.order_detail_product_name))
        // no reason yet
        refuse.findViewById<View>(R.id.header_right).performClick()
        assertEquals(refuse.getString(R.string.no_refund_reason_added), ShadowToast.getTextOfLatestToast())
        TestSupport.idle(300)
        // The reason comes from a dialog; its first checkbox found is ticked, and the chosen text
        // then shows in order_refund_reason.
        refuse.findViewById<View>(R.id.order_refund_reason).performClick()
        TestSupport.idle(800)
        assertTrue(TestSupport.texts(dialog()).contains(refuse.getString(R.string.reject_reason)))
        TestSupport.find(dialog()) { it.id == R.id.order_refund_reason_checkbox }!!.performClick()
        TestSupport.idle(300)
        val reason = text(refuse, R.id.order_refund_reason)
        assertTrue(reason.isNotEmpty())
        refuse.findViewById<EditText>(R.id.order_refund_remark).setText("已按描述发货")
        refuse.findViewById<View>(R.id.header_right).performClick()
        TestSupport.idle(800)
        // Submitting with a reason and a remark closes the refuse screen.
        assertTrue(refuse.isFinishing)
        // back on the refund: the buyer's turn
        refund.pause().resume()
        TestSupport.idle(800)
        assertEquals(page.getString(R.string.waiting_for_the_buyer_to_process), text(page, R.id.order_refund_detail_state))
        // Once it is the buyer's turn, both buttons are hidden.
        assertFalse(page.findViewById<View>(R.id.order_refund_detail_btn1).isShown)
        assertFalse(page.findViewById<View>(R.id.order_refund_detail_btn2).isShown)
    }

    @Test
    fun sellerAgreesToARefund() {
        val page = openRefundAsSeller("1012").get()
        // For 1012, btn1 reads i_have_shipped, and btn2 still agrees.
        assertEquals(page.getString(R.string.i_have_shipped), text(page, R.id.order_refund_detail_btn1))
        page.findViewById<View>(R.id.order_refund_detail_btn2).performClick()
        assertTrue(TestSupport.texts(dialog()).contains(page.getString(R.string.refund_confirm)))
        // The confirm dialog's 确定 is tapped; the refund then reads success, names the refund
        // target, and hides btn2.
        TestSupport.click(dialog(), "确定")
        TestSupport.idle(800)
        assertEquals(page.getString(R.string.refund_success), text(page, R.id.order_refund_detail_state))
        assertEquals(page.getString(R.string.refund_buyer_to, "支付宝"), text(page, R.id.order_refund_detail_success_text))
        assertFalse(page.findViewById<View>(R.id.order_refund_detail_btn2).isShown)
    }

    @Test
    fun sellerShipsInsteadOfRefunding() {
        val page = openRefundAsSeller("1016").get()
        page.findViewById<View>(R.id.order_refund_detail_btn1).performClick()
        TestSupport.idle(300)
        val express = sheet(page, "Order_Express")
        // The first submit is empty, and the courier company is the first field checked.
        express.findViewById<View>(R.id.express_add_submit).performClick()
        assertEquals(page.getString(R.string.fill_in_courier_company), ShadowToast.getTextOfLatestToast())
        express.findViewById<EditText>(R.id.express_add_company).setText("顺丰速运")
        express.findViewById<EditText>(R.id.express_add_number).setText("SF20240001")
        // With company and number filled, the update succeeds and the refund page finishes.
        express.findViewById<View>(R.id.express_add_submit).performClick()
        TestSupport.idle(800)
        assertEquals(page.getString(R.string.update_success), ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
        // the seller's orders open
        assertEquals("com.dralania.mokeng.module.sell.SellHomeActivity", TestSupport.nextStarted()!!.component!!.className)
    }

    // ------------------------------------------------------------------------------- after-sales

    @Test
    fun applyForAfterSales() {
        // Through the yiwancheng tile and tab 3, order 1013 offers after-sales.
        val detail = openDetail(R.id.yiwancheng, 3, "1013")
        val action = detail.get().findViewById<TextView>(R.id.order_detail_action_button)
        assertEquals(detail.get().getString(R.string.apply_for_after_sales), action.text.toString())
        action.performClick()
        val apply = TestSupport.open(OrderAfterSaleActivity::class.java)
        assertEquals("预售 进击的巨人 利威尔", text(apply, R.id.order_detail_product_name))
        assertEquals("数量：1", text(apply, R.id.order_detail_product_count))
        // no description yet
        val reason = apply.findViewById<EditText>(R.id.order_after_sale_reason)
        // A text of only spaces is refused like an empty one.
        reason.setText("  ")
        apply.findViewById<View>(R.id.header_right).performClick()
        assertEquals(apply.getString(R.string.apply_desc_not_been_added), ShadowToast.getTextOfLatestToast())
        TestSupport.idle(300)
        reason.setText("底座断裂")
        apply.findViewById<View>(R.id.header_right).performClick()
        TestSupport.idle(800)
        assertEquals(apply.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast())
        assertTrue(apply.isFinishing)
        // back on the order: in progress, and its progress shows the request
        detail.pause().resume()
        TestSupport.idle(800)
        // After applying, the same button reads after_sales_processing and stays enabled; it opens
        // the Order_AfterSale sheet with the product and the description typed above.
        assertEquals(detail.get().getString(R.string.after_sales_processing), action.text.toString())
        assertTrue(action.isEnabled)
        action.performClick()
        TestSupport.idle(800)
        val progress = TestSupport.texts(sheet(detail.get(), "Order_AfterSale"))
        assertTrue(progress.containsAll(listOf("预售 进击的巨人 利威尔", "申请说明：底座断裂")))
    }

    @Test
    fun aClosedAfterSaleTellsWhy() {
        val detail = openDetail(R.id.yiwancheng, 3, "1014").get()
        val action = detail.findViewById<TextView>(R.id.order_detail_action_button)
        assertEquals(detail.getString(R.string.apply_for_after_sales), action.text.toString())
        assertTrue(action.isEnabled)
        action.performClick()
        // For 1014 the button looks available, but tapping it only toasts the deadline message and
        // starts no screen within 500.
        assertEquals("已超过售后期限，无法申请售后", ShadowToast.getTextOfLatestToast())
        assertEquals(null, TestSupport.nextStarted(500))
    }

    // ---------------------------------------------------------------------------- review an order

    @Test
    fun reviewAnOrder() {
        val detail = openDetail(R.id.yiwancheng, 3, "1015")
        val evaluate = detail.get().findViewById<TextView>(R.id.order_detail_bottom_right)
        assertEquals(detail.get().getString(R.string.go_evaluation), evaluate.text.toString())
        evaluate.performClick()
        val comment = TestSupport.open(OrderCommentActivity::class.java)
        assertEquals("间谍过家家 约尔", text(comment, R.id.order_comment_product_name))
        val content = comment.findViewById<EditText>(R.id.order_comment_content)
        val submit = comment.findViewById<View>(R.id.header_right)
        // the text is needed, and at most 300 characters
        submit.performClick()
        assertEquals(comment.getString(R.string.evaluation_not_been_added), ShadowToast.getTextOfLatestToast())
        // 301 characters is one too many; the accepted text below is 8 + 292 = 300 characters,
        // exactly the limit.
        content.setText("好".repeat(301))
        submit.performClick()
        assertEquals(comment.getString(R.string.max_300_word), ShadowToast.getTextOfLatestToast())
        // The design rating is set to 5 before the accepted submit.
        comment.findViewById<RatingBar>(R.id.order_comment_design_star).rating = 5f
        content.setText("做工精细，很满意" + "好".repeat(292))
        submit.performClick()
        TestSupport.idle(800)
        assertTrue(comment.isFinishing)
        // reviewed: the order is done and asks for no review
        detail.pause().resume()
        TestSupport.idle(800)
        // Once reviewed, the detail shows transaction_success and the evaluate button isn't shown.
        assertEquals(detail.get().getString(R.string.transaction_success), text(detail.get(), R.id.order_detail_order_transfer_complete))
        assertFalse(evaluate.isShown)
    }

    // ---------------------------------------------------------------------------- track a parcel

    @Test
    fun trackAParcel() {
        // Through the daishouhuo tile and tab 2, order 1003 has a parcel to track.
        val detail = openDetail(R.id.daishouhuo, 2, "1003").get()
        detail.findViewById<View>(R.id.order_detail_express_layout).performClick()
        val express = TestSupport.open(OrderExpressActivity::class.java)
        assertEquals(express.getString(R.string.logistics_tracking), text(express, R.id.header_title))
        assertEquals("顺丰速运", text(express, R.id.order_express_item_com))
        assertEquals("SF1003", text(express, R.id.order_express_item_no))
        // The tracking entries are read from the recycler's texts, and both sample steps must be
        // there.
        assertTrue(TestSupport.texts(express.findViewById(R.id.order_express_recycler)).containsAll(listOf("context 1", "context 2")))
    }

    @Test
    fun noTrackingDataClosesTheScreen() {
        TestSupport.openHome()
        // The route is navigated with no extras, so the screen gets no order to track.
        ARouter.getInstance().build("/PAGE/order/express").navigation()
        // a screen that finishes while it is created is not started or resumed
        val express = Robolectric.buildActivity(OrderExpressActivity::class.java, TestSupport.nextStarted()).create().get()
        assertEquals(express.getString(R.string.no_logistics_information), ShadowToast.getTextOfLatestToast())
        assertTrue(express.isFinishing)
    }
}
