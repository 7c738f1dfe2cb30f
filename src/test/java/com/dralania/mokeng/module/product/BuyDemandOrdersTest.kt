/*
 * Robolectric tests drive the buy-demand order screens against the test server, which TestSupport
 * starts once per class, with routes registered before each test. Every test opens home, logs in,
 * reaches BuyDemandHistoryHomeActivity by its route, and then reads its two pager tabs through a
 * chain of helpers. list swipes to a tab and finds that tab's fragment, ids reads the adapter's
 * data, row scrolls a demand into view, and button picks out its action button. The assertions
 * check button labels, the intents started and their extras, dialogs, toasts, and how a demand
 * moves from the open tab to the history and off it.
 */
package com.dralania.mokeng.module.product

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.module.buy.OrderDetailActivity
import com.dralania.mokeng.module.mine.BuyDemandHistoryActivity
import com.dralania.mokeng.module.mine.BuyDemandHistoryHomeActivity
import com.dralania.mokeng.module.mine.BuyDemandOrderActivity
import com.dralania.mokeng.module.newversion.ProductBuyDemandReadyActivity
import com.dralania.mokeng.module.product.adapter.BuyDemandHistoryAdapter
import com.dralania.mokeng.module.product.fragment.BuyDemandHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Managing my buy-demand orders: the open demands and the history, repriced, paid, given up, deleted, opened. */
@RunWith(RobolectricTestRunner::class)
class BuyDemandOrdersTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Runs before every test so that the route navigation in openOrders has routes to resolve.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in, my buy-demand orders (nothing in the app starts this screen: it is opened by its route). */
    private fun openOrders(): ActivityController<BuyDemandHistoryHomeActivity> {
        TestSupport.openHome()
        TestSupport.logIn()
        // The route navigation comes before start, which is given the activity class the route is
        // expected to reach and returns its controller.
        ARouter.getInstance().build(Constants.PageRouter.BuyDemandHistory).navigation()
        return TestSupport.start(BuyDemandHistoryHomeActivity::class.java)
    }

    /** The list of tab [tab] (0 open demands, 1 history), swiped to. */
    private fun list(home: BuyDemandHistoryHomeActivity, tab: Int): RecyclerView {
        // Setting currentItem switches the tab. The wait lets that tab's fragment be created and
        // its list loaded before the lookup below.
        home.findViewById<ViewPager>(R.id.viewpager).currentItem = tab
        TestSupport.idle(300)
        // The pager can hold both fragments at once, so the right one is chosen by its KEY_TYPE
        // argument (0 or 1) rather than by position. first throws if no fragment matches.
        return home.supportFragmentManager.fragments.filterIsInstance<BuyDemandHistoryFragment>()
            .first { it.requireArguments().getInt("KEY_TYPE") == tab }.requireView().findViewById(R.id.recyclerView)
    }

    /**
     * Reads the ids from the adapter's data rather than from the views, so rows scrolled off
     * screen still count.
     */
    private fun ids(list: RecyclerView) = (list.adapter as BuyDemandHistoryAdapter).data.map { it.id }

    /** The row of demand [id] in [list]. */
    private fun row(list: RecyclerView, id: String): View {
        // indexOf gives -1 for an id the list lacks. row must therefore only be asked for ids the
        // list holds, or the !! below fails the test.
        val position = ids(list).indexOf(id)
        list.scrollToPosition(position)
        // findViewHolderForAdapterPosition returns only holders that are laid out, so the scroll
        // needs this wait to bind the row first.
        TestSupport.idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun button(row: View) = row.findViewById<TextView>(R.id.buy_demand_history_item_btn)

    @Test
    fun manageMyBuyDemandOrders() {
        val home = openOrders().get()
        // Each list(home, n) call swipes to the tab again and looks up its fresh RecyclerView, so
        // no reference goes stale across the steps below.
        assertTrue(ids(list(home, 0)).containsAll(listOf("1", "2")))
        // bidding: reprice it
        assertEquals("调价", button(row(list(home, 0), "1")).text.toString())
        // Demand 1 is still bidding, so its button reprices it by starting
        // ProductBuyDemandReadyActivity with the demand id as KEY_ATTACH.
        button(row(list(home, 0), "1")).performClick()
        // nextStarted yields the next started intent. The !! fails the test if nothing was
        // started.
        val reprice = TestSupport.nextStarted()!!
        assertEquals(ProductBuyDemandReadyActivity::class.java.name, reprice.component!!.className)
        assertEquals("1", reprice.getStringExtra("KEY_ATTACH"))
        // accepted by a seller: pay the rest
        assertEquals("去支付", button(row(list(home, 0), "2")).text.toString())
        button(row(list(home, 0), "2")).performClick()
        val pay = TestSupport.open(BuyDemandOrderActivity::class.java)
        assertFalse(pay.isFinishing)
        // orderInfo.id "2" confirms that the pay screen received the demand that was tapped.
        assertEquals("2", pay.orderInfo.id)
        // the history: a sold demand opens its order
        assertFalse(ids(list(home, 1)).contains("1"))
        assertEquals("交易成功", row(list(home, 1), "4").findViewById<TextView>(R.id.buy_demand_history_item_type).text.toString())
        row(list(home, 1), "4").findViewById<View>(R.id.buy_demand_history_item_product).performClick()
        val order = TestSupport.nextStarted()!!
        assertEquals(OrderDetailActivity::class.java.name, order.component!!.className)
        // The order screen's KEY_ID carries 1015 from the server data, a different value from the
        // demand id 4 on the row.
        assertEquals("1015", order.getStringExtra("KEY_ID"))
    }

    @Test
    fun aDemandGivenUpGoesToTheHistoryAndIsDeleted() {
        val controller = openOrders()
        val home = controller.get()
        // Demand 3 is bidding with no seller yet, so the cancel asks only whether to stop bidding,
        // with no bond warning.
        row(list(home, 0), "3").findViewById<View>(R.id.buy_demand_history_item_cancel).performClick()
        assertTrue(TestSupport.texts(dialog()).contains("确认不再出价该商品？"))
        TestSupport.click(dialog(), "确定")
        // The wait lets the give-up request finish before its success toast is read.
        TestSupport.idle(800)
        assertEquals(home.getString(R.string.off_shelf_success), ShadowToast.getTextOfLatestToast())
        // its detail opens, closed
        val detail = TestSupport.open(BuyDemandHistoryActivity::class.java)
        assertEquals("3", detail.orderInfo.id)
        assertEquals(3, detail.orderInfo.state)
        // After closing, the demand leaves the open tab and shows in the history as 交易关闭 with a
        // 删除订单 button.
        assertFalse(ids(list(home, 0)).contains("3"))
        val closed = row(list(home, 1), "3")
        assertEquals("交易关闭", closed.findViewById<TextView>(R.id.buy_demand_history_item_type).text.toString())
        assertEquals("删除订单", button(closed).text.toString())
        button(closed).performClick()
        TestSupport.idle(800)
        assertFalse(ids(list(home, 1)).contains("3"))
        // the lists load again on return: it stays deleted
        controller.pause().resume()
        TestSupport.idle(800)
        val history = ids(list(home, 1))
        assertTrue(history.contains("4") && !history.contains("3"))
    }

    @Test
    fun givingUpAnAcceptedDemandWarnsOfTheBond() {
        val home = openOrders().get()
        row(list(home, 0), "2").findViewById<View>(R.id.buy_demand_history_item_cancel).performClick()
        assertTrue(TestSupport.texts(dialog()).contains("卖家已同意求购价格，不买将扣除保证金\n确认不买此订单？"))
        TestSupport.click(dialog(), "取消")
        TestSupport.idle(300)
        assertTrue(ids(list(home, 0)).contains("2"))
    }
}
