/*
 * Robolectric tests cover managing one's own listing, product 3, which the logged-in user put on
 * sale. The flow runs through three helpers. manage opens the product's detail and checks that its
 * buy button reads as manage. It then taps that button and returns the DialogFragment tagged
 * Order_Sku, whose two actions are edit and take off the shelf. edit picks the edit action,
 * expects the detail to finish, and returns GoodsSellEditActivity. The tests check the prefilled
 * fields, the price validation, publishing, and the product's state on the server after it is
 * taken off the shelf.
 */
package com.dralania.mokeng.module.product

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.property.GoodsSellEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Managing my own listing: my product's detail offers 管理, which edits the listing or takes it off the shelf. */
@RunWith(RobolectricTestRunner::class)
class MyListingTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * The detail of my listing (product 3, put on sale by the logged-in user); nothing in the app starts this
     * screen, so it is opened by its class under its route's key.
     */
    private fun openMyListing(): ProductDetailActivity {
        return TestSupport.productDetail("3")
    }

    /** Logged in, my listing's 管理 tapped: the manage sheet. */
    private fun manage(): Pair<ProductDetailActivity, View> {
        TestSupport.openHome()
        TestSupport.logIn()
        val detail = openMyListing()
        val button = detail.findViewById<TextView>(R.id.product_detail_buy)
        // The manage label proves the detail sees product 3 as the caller's own. A buyer's label
        // would fail here.
        assertEquals(detail.getString(R.string.manage), button.text.toString())
        button.performClick()
        TestSupport.idle(300)
        // The cast throws if no fragment carries the Order_Sku tag, so the test fails as soon as
        // the sheet is missing.
        return detail to (detail.supportFragmentManager.findFragmentByTag("Order_Sku") as DialogFragment).requireView()
    }

    /** From the manage sheet, the edit screen of my listing. */
    private fun edit(): GoodsSellEditActivity {
        val (detail, sheet) = manage()
        sheet.findViewById<View>(R.id.product_manager_edit).performClick()
        // Choosing edit closes the detail before the edit screen opens.
        assertTrue(detail.isFinishing)
        return TestSupport.open(GoodsSellEditActivity::class.java)
    }

    @Test
    fun editMyListing() {
        val edit = edit()
        val price = edit.findViewById<EditText>(R.id.goods_sell_price_edit)
        // The edit screen is prefilled from the listing, with the price formatted to two decimals
        // (320.00).
        assertEquals("320.00", price.text.toString())
        assertEquals("九成新，盒子完好", edit.findViewById<EditText>(R.id.goods_sell_remark).text.toString())
        price.setText("350")
        edit.findViewById<View>(R.id.header_corner).performClick()
        // The wait lets the publish request finish before the toast and the finishing are checked.
        TestSupport.idle(1500)
        assertEquals(edit.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast())
        assertTrue(edit.isFinishing)
        // the listing shows the new price
        assertTrue(TestSupport.texts(openMyListing().window.decorView).contains("350.00"))
    }

    @Test
    fun aListingNeedsAPriceAboveZero() {
        val edit = edit()
        val price = edit.findViewById<EditText>(R.id.goods_sell_price_edit)
        price.setText("")
        edit.findViewById<View>(R.id.header_corner).performClick()
        // An empty price is refused with not_input_correct_amount before any request is made.
        assertEquals(edit.getString(R.string.not_input_correct_amount), ShadowToast.getTextOfLatestToast())
        TestSupport.idle(300)
        // Both refusals below show the same text, so the reset keeps the first toast from passing
        // the second check.
        ShadowToast.reset()
        price.setText(".")
        // A lone "." is turned into "0." by the price field's own input handling.
        assertEquals("0.", price.text.toString())
        // 0.00 is also refused: the price has to be above zero, not only present.
        price.setText("0.00")
        edit.findViewById<View>(R.id.header_corner).performClick()
        assertEquals(edit.getString(R.string.not_input_correct_amount), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun takeMyListingOffTheShelf() {
        val (detail, sheet) = manage()
        sheet.findViewById<View>(R.id.product_manager_delete).performClick()
        // The confirm is a plain Dialog rather than a DialogFragment, so it is found through
        // ShadowDialog.
        val confirm = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(TestSupport.texts(confirm).contains(detail.getString(R.string.off_shelf_confirm)))
        TestSupport.click(confirm, "确定")
        TestSupport.idle(800)
        assertTrue(detail.isFinishing)
        var state: Any? = null
        // Reads product 3's state from the server records. The backend stores the number as a
        // Long, so it is compared with 0L.
        TestSupport.backend { records -> state = records.getValue("Product").first { it["id"] == "3" }["state"] }
        assertEquals(0L, state)
    }
}
