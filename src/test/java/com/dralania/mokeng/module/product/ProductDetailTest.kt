/*
 * Robolectric tests cover a product's detail and buying it. They show the detail, refuse a detail
 * opened without an id, and then walk the full purchase: choose SKUs, create the order, confirm
 * payment from the balance, then see the order and share screens start. Variants pay with the
 * balance off, which leads to Alipay, and order with no address. openDetail logs in and opens the
 * detail through TestSupport.productDetail. The no-address test empties AddressInfo on the server
 * and restores it in finally.
 */
package com.dralania.mokeng.module.product

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Viewing a product's detail, and buying a product: SKU, order, pay. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in at home, with the detail of product [id] opened under its route's key. */
    private fun openDetail(id: String): ProductDetailActivity {
        TestSupport.openHome()
        TestSupport.logIn()
        return TestSupport.productDetail(id)
    }

    @Test
    fun viewProductDetail() {
        val detail = openDetail("1")
        val shown = TestSupport.texts(detail.window.decorView)
        // The message prints every text found on screen when the check fails.
        assertTrue(shown.toString(), shown.containsAll(listOf("现货初音未来 手办", "299.00", "潮玩店主", "description 1")))
        val buy = detail.findViewById<TextView>(R.id.product_detail_buy)
        assertEquals("立即购买", buy.text.toString())
        assertTrue(buy.isEnabled)
    }

    @Test
    fun detailWithNoIdCloses() {
        // The reset ensures the toast checked is the one raised while creating this screen.
        ShadowToast.reset()
        // a screen finished in onCreate is not resumed
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java.name)
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).create().get()
        assertEquals("没有获取到商品信息", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
    }

    @Test
    fun buyProduct() {
        val detail = openDetail("1")
        TestSupport.idle(300)
        detail.findViewById<View>(R.id.product_detail_buy).performClick()
        TestSupport.idle(800)
        ShadowToast.reset()
        // Tapping plus before a spec is chosen is refused with 请先选择规格.
        dialog().findViewById<View>(R.id.product_sku_plus).performClick()
        assertEquals("请先选择规格", ShadowToast.getTextOfLatestToast())
        // 红色 appears in two spec groups. tapNth taps the first and then the second occurrence,
        // which gives the SKU text "红色,红色" checked below.
        TestSupport.tapNth(dialog(), "红色", 0)
        TestSupport.idle(300)
        TestSupport.tapNth(dialog(), "红色", 1)
        TestSupport.idle(300)
        // the stock of 2 caps the quantity
        repeat(3) { dialog().findViewById<View>(R.id.product_sku_plus).performClick() }
        assertEquals("2", dialog().findViewById<TextView>(R.id.et_sku_quantity_input).text.toString())
        dialog().findViewById<View>(R.id.product_sku_sure).performClick()
        TestSupport.idle(2000)
        val create = dialog()
        assertEquals("红色,红色", create.findViewById<TextView>(R.id.order_create_sku).text.toString())
        // The order sheet is prefilled with the default address, name and phone joined by two
        // spaces.
        assertTrue(TestSupport.texts(create).toString(), TestSupport.texts(create).contains("张三  13800000001"))
        create.findViewById<View>(R.id.order_create_submit).performClick()
        TestSupport.idle(800)
        // The confirm dialog appears only when the balance covers the whole price, so it is
        // answered only if shown.
        if (TestSupport.texts(dialog()).contains("将全部使用钻石支付，确认支付吗？")) TestSupport.click(dialog(), "确认支付")
        TestSupport.idle(1500)
        // paid from the balance: the order's detail and the share popup open, the detail closes
        val started = listOfNotNull(TestSupport.nextStarted(), TestSupport.nextStarted()).map { it.component!!.className }
        assertTrue(started.toString(), started.containsAll(listOf("com.dralania.mokeng.module.buy.OrderDetailActivity",
                "com.dralania.mokeng.module.product.ProductShareDialogActivity")))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun anOrderWithTheBalanceOffGoesToThePaySheet() {
        val detail = openDetail("1")
        TestSupport.idle(300)
        TestSupport.chooseSku(detail, "红色")
        // Turning off the balance checkbox makes the order go to the pay sheet rather than being
        // paid from the balance.
        dialog().findViewById<View>(R.id.user_money_checkbox).performClick()
        dialog().findViewById<View>(R.id.order_create_submit).performClick()
        TestSupport.idle(1500)
        // nothing paid from the balance: the order is paid through Alipay, whose stand-in answers unpaid
        val pay = dialog()
        pay.findViewById<View>(R.id.order_pay_ali_layout).performClick()
        ShadowToast.reset()
        pay.findViewById<View>(R.id.product_pay_sure).performClick()
        // The result of toast() is not used. The assertion reads the latest toast from ShadowToast
        // directly.
        TestSupport.toast()
        assertEquals(detail.getString(R.string.ali_pay_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun orderWithNoAddressIsRefused() {
        val kept = mutableListOf<MutableMap<String, Any>>()
        // The addresses are kept aside and the server list is emptied, so the order sheet has no
        // address to use.
        TestSupport.backend { kept.addAll(it["AddressInfo"]!!); (it["AddressInfo"] as MutableList).clear() }
        try {
            val detail = openDetail("1")
            TestSupport.idle(300)
            TestSupport.chooseSku(detail, "蓝色")
            ShadowToast.reset()
            dialog().findViewById<View>(R.id.order_create_submit).performClick()
            assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast())
            // Passing null means no screen was started within 1000 ms after the refusal.
            assertEquals(null, TestSupport.nextStarted(1000))
        } finally {
            // Puts the saved addresses back, even after a failure, for the tests that follow.
            TestSupport.backend { (it["AddressInfo"] as MutableList).addAll(kept) }
        }
    }
}
