/*
 * Robolectric tests cover sharing after a purchase. buyAndOpenPopup buys product 1 from the
 * balance and starts ProductShareDialogActivity from the intent that the purchase launched.
 * openSharePage then goes on to ProductShareActivity. The tests check the popup and page texts,
 * the WeChat buttons' toast when WeChat is not installed, and QQ's storage permission request.
 * They also check saving the poster, and a denied permission leading to the app's system settings.
 * Permission answers are delivered by granting in the shadow application and calling
 * onRequestPermissionsResult directly.
 */
package com.dralania.mokeng.module.product

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Sharing a purchase: the popup after paying, the share page, WeChat, QQ and saving the poster (Weibo:
 * ShareAndPickTest.shareToWeibo).
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * The same array serves as the expected request and as the permissions in the faked answer.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Logged in, buys product 1 from the balance; returns the popup the purchase opens. Nothing in the
     * app starts the product's detail, so it is opened by its class.
     */
    private fun buyAndOpenPopup(): ProductShareDialogActivity {
        TestSupport.openHome()
        TestSupport.logIn()
        // The 1800 passed to productDetail gives the detail longer to load before the SKU is
        // chosen.
        TestSupport.chooseSku(TestSupport.productDetail("1", 1800), "红色")
        dialog().findViewById<View>(R.id.order_create_submit).performClick()
        TestSupport.idle(800)
        if (TestSupport.texts(dialog()).contains("将全部使用钻石支付，确认支付吗？")) TestSupport.click(dialog(), "确认支付")
        TestSupport.idle(1500)
        val started = listOfNotNull(TestSupport.nextStarted(), TestSupport.nextStarted())
        // The order screen also starts, and the two intents' order is not relied on, so the
        // popup's intent is picked out by class name.
        val popup = started.first { it.component!!.className == ProductShareDialogActivity::class.java.name }
        // Starting from the captured intent passes the purchase's extras on to the popup.
        return TestSupport.start(ProductShareDialogActivity::class.java, popup).get()
    }

    private fun openSharePage(): ProductShareActivity {
        val popup = buyAndOpenPopup()
        popup.findViewById<View>(R.id.product_share_bottom_share).performClick()
        return TestSupport.open(ProductShareActivity::class.java, 1500)
    }

    private fun answerStorage(page: ProductShareActivity, granted: Boolean) {
        // A grant is recorded in the shadow application before the callback, so a later permission
        // check in the page passes too. A denial records nothing.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        page.onRequestPermissionsResult(1, storage,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        TestSupport.idle(500)
    }

    @Test
    fun shareAPurchase() {
        val popup = buyAndOpenPopup()
        assertTrue(TestSupport.texts(popup.window.decorView).toString(), TestSupport.texts(popup.window.decorView).contains("初音未来 手办"))
        popup.findViewById<View>(R.id.product_share_bottom_share).performClick()
        // The share button closes the popup as it opens the share page.
        assertTrue(popup.isFinishing)
        val page = TestSupport.open(ProductShareActivity::class.java, 1500)
        val shown = TestSupport.texts(page.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("初音未来 手办", "墨坑玩家", "已收藏1件")))

        // without the WeChat app the SDK can't take the share
        for (id in listOf(R.id.share_friend, R.id.share_wechat)) {
            ShadowToast.reset()
            page.findViewById<View>(id).performClick()
            TestSupport.idle(300)
            assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast())
        }
        // QQ asks for storage first, then hands the saved poster to the SDK
        page.findViewById<View>(R.id.share_qq).performClick()
        // QQ sharing first requests exactly the storage permission.
        assertEquals(storage.toList(), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        ShadowToast.reset()
        answerStorage(page, true)
        // A null toast means that granting storage raised no error on the way to QQ.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // saving the poster to the gallery
        page.findViewById<View>(R.id.share_download).performClick()
        TestSupport.idle(500)
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
        // The page stays open after saving, so more shares can follow.
        assertTrue(!page.isFinishing)
    }

    @Test
    fun deniedStorageLeadsToTheSettings() {
        val page = openSharePage()
        page.findViewById<View>(R.id.share_download).performClick()
        answerStorage(page, false)
        // A denied permission shows a dialog explaining where to enable it.
        assertTrue(TestSupport.texts(dialog()).contains("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限"))
        TestSupport.click(dialog(), "确定")
        val settings = TestSupport.nextStarted()!!
        // Confirming opens the system app details settings for this app's package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:com.zalrevel.oqwj", settings.data.toString())
    }
}
