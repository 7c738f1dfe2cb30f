/*
 * Drives the seller's order screens under Robolectric against the shared test server: the seller
 * home opened by its route, its pages of SellListFragment lists, the seller's order detail and its
 * courier sheet. Tests reach screens by route or click and wait with TestSupport.idle for requests
 * before reading views. Lists are found by each fragment's orderType, and rows by order id in the
 * SellListAdapter's data, scrolled into view first. The courier sheet is a DialogFragment looked
 * up by the tag Order_Express each time it is used, so a read also shows the sheet is still open.
 */
package com.dralania.mokeng.module.sell

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.sell.adapter.SellListAdapter
import com.uuzuche.lib_zxing.activity.CaptureActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A seller ships an order: the seller's orders, an order's detail, the courier entered, the order shipped. */
@RunWith(RobolectricTestRunner::class)
class SellTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in, the seller's orders opened as the refund screen opens them (its tab 待收货), then swiped to page [page]. */
    private fun openSellHome(page: Int): ActivityController<SellHomeActivity> {
        TestSupport.openHome()
        TestSupport.logIn()
        // The route carries KEY_TYPE 2. The started activity is then taken through
        // TestSupport.start as a controller, so a test can later pause and resume it.
        ARouter.getInstance().build("/PAGE/sell/home").withInt("KEY_TYPE", 2).navigation()
        val home = TestSupport.start(SellHomeActivity::class.java)
        // Swiping first makes the wanted page's fragment exist before list looks it up.
        home.get().findViewById<ViewPager>(R.id.viewpager).currentItem = page
        TestSupport.idle(300)
        return home
    }

    /** The list of the tab of order type [type] (-1 all). */
    private fun list(home: SellHomeActivity, type: Int): RecyclerView =
        home.supportFragmentManager.fragments.filterIsInstance<SellListFragment>().first { it.orderType == type }
            .requireView().findViewById(R.id.recyclerView)

    private fun ids(list: RecyclerView) = (list.adapter as SellListAdapter).data.map { it.id }

    /** The row of order [id] in [list]. */
    private fun row(list: RecyclerView, id: String): View {
        // Precondition: the id is in the adapter's data; otherwise indexOf gives -1 and the !!
        // below throws.
        val position = ids(list).indexOf(id)
        list.scrollToPosition(position)
        TestSupport.idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The view of the courier sheet the order detail shows. */
    private fun sheet(detail: OrderDetailSellActivity): View =
        (detail.supportFragmentManager.findFragmentByTag("Order_Express") as DialogFragment).requireView()

    @Test
    fun sellerShipsAnOrder() {
        val home = openSellHome(2)
        val waiting = list(home.get(), 1)
        // Order 2 sits in the type 1 list with the state 待发货 before shipping.
        assertEquals("待发货", text(row(waiting, "2"), R.id.buy_item_state))
        row(waiting, "2").findViewById<View>(R.id.buy_item_detail).performClick()
        val detail = TestSupport.open(OrderDetailSellActivity::class.java)
        assertEquals("高达 RX-78-2", text(detail.window.decorView, R.id.order_detail_product_name))
        val ship = detail.findViewById<TextView>(R.id.order_detail_bottom_right)
        // The bottom-right button is the ship action, labelled with R.string.delivery.
        assertEquals(detail.getString(R.string.delivery), ship.text.toString())
        ship.performClick()
        TestSupport.idle(300)
        sheet(detail).findViewById<EditText>(R.id.express_add_company).setText("顺丰速运")
        sheet(detail).findViewById<EditText>(R.id.express_add_number).setText("SF20240002")
        // Company and number are filled before submitting; the wait covers the request and the
        // reload of the detail.
        sheet(detail).findViewById<View>(R.id.express_add_submit).performClick()
        TestSupport.idle(1000)
        // the detail reloads as shipped: no ship button, the parcel's row shows
        assertFalse(detail.findViewById<View>(R.id.order_detail_bottom_layout).isShown)
        assertTrue(detail.findViewById<View>(R.id.order_detail_express_layout).isShown)
        // back on the seller's orders, the order waits for the buyer's receipt
        home.pause().resume()
        TestSupport.idle(800)
        assertFalse(ids(list(home.get(), 1)).contains("2"))
        home.get().findViewById<ViewPager>(R.id.viewpager).currentItem = 3
        TestSupport.idle(300)
        assertEquals("待收货", text(row(list(home.get(), 2), "2"), R.id.buy_item_state))
    }

    @Test
    fun aFailedScanIsReportedAndTheNumberIsNeeded() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // the seller's notice of a shipped order, its courier entered again
        PageUtils.actionJump(main, 1, "1003", "1")
        val detail = TestSupport.open(OrderDetailSellActivity::class.java)
        // For this order the action button opens the courier sheet again.
        detail.findViewById<View>(R.id.order_detail_action_button).performClick()
        TestSupport.idle(300)
        // scan the parcel's code: with no camera the scan fails
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        sheet(detail).findViewById<View>(R.id.express_add_zxing).performClick()
        // The scanner is started for a result. The test builds CaptureActivity from that same
        // intent, and whatever result code and intent it sets are handed back to the detail as the
        // scan's result.
        val scan = shadowOf(detail).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        shadowOf(detail).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals(detail.getString(R.string.failed_to_parse_QR_code), ShadowToast.getTextOfLatestToast())
        sheet(detail).findViewById<EditText>(R.id.express_add_company).setText("顺丰速运")
        // Only the company is filled; with the number empty the submit is refused with
        // fill_in_courier_number, and the sheet stays shown.
        sheet(detail).findViewById<View>(R.id.express_add_submit).performClick()
        assertEquals(detail.getString(R.string.fill_in_courier_number), ShadowToast.getTextOfLatestToast())
        assertTrue(sheet(detail).isShown)
    }

    @Test
    fun deletingAFinishedOrderAsksFirst() {
        val home = openSellHome(4)
        // Order 1009 is in the type 3 list on page 4, in the state 交易成功.
        val done = row(list(home.get(), 3), "1009")
        assertEquals("交易成功", text(done, R.id.buy_item_state))
        // Delete does not act at once: it opens a dialog holding delete_order_confirm, and the
        // order leaves the list only after 确定 and the wait.
        done.findViewById<View>(R.id.buy_item_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(TestSupport.texts(dialog).contains(home.get().getString(R.string.delete_order_confirm)))
        TestSupport.click(dialog, "确定")
        TestSupport.idle(800)
        assertFalse(ids(list(home.get(), 3)).contains("1009"))
    }

    @Test
    fun detailWithNoOrderCloses() {
        TestSupport.openHome()
        // The intent names the screen but carries no order; only create() runs, and it must toast
        // no_order_id and finish.
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), OrderDetailSellActivity::class.java.name)
        val detail = Robolectric.buildActivity(OrderDetailSellActivity::class.java, intent).create().get()
        assertEquals(detail.getString(R.string.no_order_id), ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
    }
}
