/*
 * Robolectric tests cover the collectibles cabinet (GoodsActivity), reached by route after login.
 * A cabinet row opens GoodsDetailActivity, which leads either to GoodsSellActivity to list the
 * item second-hand or to ActivationCodeActivity to bind a code. addItem appends a test item to the
 * server's PropertyInfo records, and record reads one back by its vipCode so that server-side
 * effects can be checked. The tests cover selling and binding, the sell price limits, a scan
 * without a camera, and a wrong code.
 */
package com.dralania.mokeng.module.property

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.app.constant.Constants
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

/** The collectibles cabinet: the list, an item's detail, selling it second-hand, binding its activation code. */
@RunWith(RobolectricTestRunner::class)
class GoodsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in, on the cabinet; nothing in the app starts it, so it is opened by its route. */
    private fun openCabinet(): ActivityController<GoodsActivity> {
        TestSupport.openHome()
        TestSupport.logIn()
        ARouter.getInstance().build(Constants.PageRouter.Property_Goods).navigation()
        // Waits 1000 ms so the cabinet list has loaded before rows are looked up.
        return TestSupport.start(GoodsActivity::class.java, millis = 1000)
    }

    private fun list(goods: Activity) = goods.findViewById<RecyclerView>(R.id.recyclerView)

    /** The row of the item named [name], scrolled into view. */
    private fun row(goods: Activity, name: String): View {
        // indexOfFirst gives -1 for a name that is not in the list. The holder is then null and
        // the !! fails the test.
        val at = (list(goods).adapter as com.dralania.mokeng.module.property.adapter.PropertyAdapter).data.indexOfFirst { it.pName == name }
        list(goods).scrollToPosition(at)
        TestSupport.idle(100)
        return list(goods).findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** Adds to the cabinet an item of its own for a test: [state] 1 unbound, 2 bound. */
    private fun addItem(name: String, vipCode: String, state: Long) = TestSupport.backend { d ->
        (d["PropertyInfo"] as MutableList).add(HashMap(d["PropertyInfo"]!![0]).apply {
            put("pName", name); put("vipCode", vipCode); put("hideVipCode", vipCode); put("vipCodeId", vipCode); put("orderId", vipCode); put("state", state)
        })
    }

    /** The sell page of a bound item of its own, reached from the cabinet through its detail. */
    private fun openSell(): GoodsSellActivity {
        // The item is bound (state 2), which the sell path requires.
        addItem("待售藏品", "CODE003", 2)
        val goods = openCabinet().get()
        row(goods, "待售藏品").performClick()
        val detail = TestSupport.open(GoodsDetailActivity::class.java)
        detail.findViewById<View>(R.id.goods_detail_sell).performClick()
        return TestSupport.open(GoodsSellActivity::class.java)
    }

    private fun record(vipCode: String): Map<String, Any> {
        var found: Map<String, Any>? = null
        // A copy is taken inside the backend block so the caller holds a snapshot. first throws if
        // no record has that code.
        TestSupport.backend { d -> found = HashMap(d["PropertyInfo"]!!.first { it["vipCode"] == vipCode }) }
        return found!!
    }

    @Test
    fun collectiblesCabinet() {
        val controller = openCabinet()
        val goods = controller.get()
        // The unbound item shows 暂无激活码 where the bound one shows its code CODE002.
        assertTrue(TestSupport.texts(row(goods, "pName 1")).containsAll(listOf("pName 1", "暂无激活码")))
        assertTrue(TestSupport.texts(row(goods, "pName 2")).containsAll(listOf("pName 2", "CODE002")))

        // sell the bound item second-hand, paid to Alipay
        row(goods, "pName 2").performClick()
        val detail = TestSupport.open(GoodsDetailActivity::class.java)
        assertEquals("CODE002", detail.findViewById<android.widget.TextView>(R.id.goods_detail_activation_code).text.toString())
        detail.findViewById<View>(R.id.goods_detail_sell).performClick()
        val sell = TestSupport.open(GoodsSellActivity::class.java)
        sell.findViewById<EditText>(R.id.goods_sell_price_edit).setText("100")
        // A price of 100 shows 99.00 as the amount received.
        assertEquals("99.00", sell.findViewById<android.widget.TextView>(R.id.goods_sell_price_real).text.toString())
        // Alipay is chosen as the payee. The wait lets the choice settle before publishing.
        sell.findViewById<View>(R.id.pay_ali_layout).performClick()
        TestSupport.idle(300)
        ShadowToast.reset()
        sell.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(1500)
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        assertTrue(sell.isFinishing)
        assertTrue(detail.isFinishing)
        // Listing moves the record to state 3 and stores transferPrice as the Double 100.0.
        assertEquals(3L, record("CODE002")["state"])
        // Both the sell screen and the item's detail have closed, so the cabinet is on top again.
        assertEquals(100.0, record("CODE002")["transferPrice"])

        // bind the unbound item's activation code
        row(goods, "pName 1").performClick()
        val unbound = TestSupport.open(GoodsDetailActivity::class.java)
        unbound.findViewById<View>(R.id.goods_detail_bind).performClick()
        val activation = TestSupport.open(ActivationCodeActivity::class.java)
        // CODE001 is entered to bind to pName 1, which had no code.
        activation.findViewById<EditText>(R.id.activation_edit).setText("CODE001")
        activation.findViewById<View>(R.id.header_right).performClick()
        TestSupport.idle(1000)
        assertTrue(activation.isFinishing)
        // back on the cabinet, the item shows its code
        controller.pause().resume()
        TestSupport.idle(1000)
        assertTrue(TestSupport.texts(row(goods, "pName 1")).contains("CODE001"))
    }

    @Test
    fun aWrongPriceIsRefused() {
        val sell = openSell()
        ShadowToast.reset()
        sell.findViewById<View>(R.id.header_corner).performClick()
        // With no price entered, publishing is refused before any payee check.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast())
        // paid to WeChat: at least 1 yuan received, at most 5000
        sell.findViewById<EditText>(R.id.goods_sell_price_edit).setText("0.5")
        TestSupport.idle(300)
        sell.findViewById<View>(R.id.header_corner).performClick()
        assertEquals("微信收款金额不得低于1元，请重新输入", ShadowToast.getTextOfLatestToast())
        sell.findViewById<EditText>(R.id.goods_sell_price_edit).setText("6000")
        TestSupport.idle(300)
        // 6000 exceeds the 5000 limit. This refusal comes as a dialog rather than a toast, matched
        // by the start of its text.
        sell.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(300)
        val shown = TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.any { it.startsWith("微信收款金额不得高于5000元") })
        // The sell screen stays open after every refusal.
        assertFalse(sell.isFinishing)
    }

    @Test
    fun aFailedScanOrAWrongCodeIsReported() {
        addItem("未绑定藏品", "CODE004", 1)
        val goods = openCabinet().get()
        // the scanner needs the camera: asked for, granted, then it opens
        goods.findViewById<View>(R.id.activation_zxing).performClick()
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        goods.onRequestPermissionsResult(1, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // The grant starts CaptureActivity for a result.
        val scan = shadowOf(goods).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        // with no camera the scan fails
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        ShadowToast.reset()
        shadowOf(goods).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("二维码解析失败", ShadowToast.getTextOfLatestToast())

        row(goods, "未绑定藏品").performClick()
        TestSupport.open(GoodsDetailActivity::class.java).findViewById<View>(R.id.goods_detail_bind).performClick()
        val activation = TestSupport.open(ActivationCodeActivity::class.java)
        // CODE999 matches no record, so binding is refused with 激活码无效 and the activation screen
        // stays open.
        activation.findViewById<EditText>(R.id.activation_edit).setText("CODE999")
        ShadowToast.reset()
        activation.findViewById<View>(R.id.header_right).performClick()
        TestSupport.idle(1000)
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast())
        assertFalse(activation.isFinishing)
    }
}
