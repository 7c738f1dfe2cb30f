/*
 * Checks sharing and pictures from product 1's detail: copying share text, sharing to QQ and
 * Weibo, and the photo browser's long-press menu for saving and sharing. It also checks picking
 * images for a new auction. Helpers build on each other: openProductDetail logs in, openShareSheet
 * opens the share dialog on top of it, and openPhotoBrowser taps the header picture. Share results
 * are read from the extras of the app component, where shareId is set when a share starts and
 * cleared when it does not go through. Robolectric's package manager, permissions and
 * started-activity queues act for the phone and its other apps.
 */
package com.dralania.mokeng.module.home

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.pictureselector.GridImageAdapter
import com.dralania.mokeng.module.auction.AuctionNewStepOneActivity
import com.dralania.mokeng.module.product.ProductDetailActivity
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.broadcast.BroadcastAction
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sharing and pictures: copy-share text, share to QQ, pick images and video, preview, save and share images. */
@RunWith(RobolectricTestRunner::class)
class ShareAndPickTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in, on product 1's detail. */
    private fun openProductDetail(): ProductDetailActivity {
        // Home has to be open before login, and login before the detail, so that the detail loads
        // as a logged-in user.
        TestSupport.openHome()
        TestSupport.logIn()
        return TestSupport.productDetail("1")
    }

    /** Logged in, on product 1's detail with its share sheet open. */
    private fun openShareSheet(): ProductDetailActivity {
        val detail = openProductDetail()
        detail.findViewById<View>(R.id.product_detail_share).performClick()
        // Gives the share sheet time to appear before the tests look it up through dialog().
        TestSupport.idle(800)
        return detail
    }

    /** Puts an app with a launcher screen on the phone. */
    private fun install(pkg: String) {
        // Registering the package together with an activity that has a MAIN/LAUNCHER filter makes
        // a launch intent for that package resolve, so the app finds the app installed.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg })
        val launcher = ComponentName(pkg, "$pkg.LauncherUI")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun copyShareText() {
        // Without this, the copy dialog's WeChat button would have no launcher screen to start.
        install("com.tencent.mm")
        val detail = openShareSheet()
        dialog().findViewById<View>(R.id.share_word).performClick()
        TestSupport.idle(500)
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The share text is on the clipboard before the copy dialog is read.
        assertEquals("快来墨坑看看这件好物", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val copy = dialog()
        assertEquals("快来墨坑看看这件好物", copy.findViewById<TextView>(R.id.share_copy_content).text.toString())
        copy.findViewById<View>(R.id.share_copy_wechat).performClick()
        // The WeChat button opens the launcher screen registered by install().
        assertEquals("com.tencent.mm", TestSupport.nextStarted()!!.component!!.packageName)
    }

    @Test
    fun shareToQQ() {
        val detail = openShareSheet()
        dialog().findViewById<View>(R.id.share_qq).performClick()
        TestSupport.idle(500)
        // with no QQ app the share ends in an error: nothing is reported as shared
        assertNull(ArmsUtils.obtainAppComponentFromContext(detail).extras().get("shareId"))
        // The share sheet is dismissed after the failed share.
        assertFalse(dialog().isShown)
    }

    /** Runs the main looper until [activity] starts a screen for a result (at most 5 s). */
    private fun startedForResult(activity: android.app.Activity): org.robolectric.shadows.ShadowActivity.IntentForResult? {
        // The cover image loads asynchronously, so the start for a result can come after several
        // turns of the looper; this polls every 50 ms by wall clock and gives up with null after
        // 5000 ms.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            // Each call to nextStartedActivityForResult removes the intent it returns, so a found
            // start is handed back only once.
            shadowOf(activity).nextStartedActivityForResult?.let { return it }
            TestSupport.idle(50)
        }
        return null
    }

    @Test
    fun shareToWeibo() {
        val detail = openShareSheet()
        // The loop has an empty body because each check removes one queued start; it runs until
        // none are left, so the search that follows sees only the Weibo share.
        while (shadowOf(detail).nextStartedActivityForResult != null) {} // drop the screens opened on the way here
        dialog().findViewById<View>(R.id.share_weibo).performClick()
        val extras = ArmsUtils.obtainAppComponentFromContext(detail).extras()
        // shareId is set to product 1's id as soon as the Weibo button is tapped, before the share
        // has a result.
        assertEquals("1", extras.get("shareId"))
        // once the cover is loaded, the share goes to Weibo for a result
        val share = startedForResult(detail)!!
        // 10001 is the request code the Weibo share uses when it is started for a result.
        assertEquals(10001, share.requestCode)
        // with no Weibo app the share comes back cancelled: nothing is reported as shared
        shadowOf(detail).receiveResult(share.intent, android.app.Activity.RESULT_CANCELED, null)
        assertNull(extras.get("shareId"))
        // Both shareId and shareType are cleared once the share comes back cancelled.
        assertNull(extras.get("shareType"))
    }

    /** Product 1's detail, its header picture tapped: the photo browser at its banner picture. */
    private fun openPhotoBrowser(): PhotoBrowserActivity {
        // The header image opens the photo browser, which TestSupport.open then builds.
        openProductDetail().findViewById<View>(R.id.product_detail_header_image).performClick()
        return TestSupport.open(PhotoBrowserActivity::class.java)
    }

    /** The picture the browser shows. */
    private fun shownPhoto(browser: PhotoBrowserActivity): PhotoView {
        val pager = browser.findViewById<ViewPager>(R.id.view_pager)
        // The page on screen is the PhotoView whose left edge equals the pager's scroll offset.
        // For example, with scrollX 0 the first page, at left 0, is picked.
        return TestSupport.find(pager) { it is PhotoView && it.left == pager.scrollX } as PhotoView
    }

    /** A long press (the picture's own gesture detector reads the touch). */
    private fun longPress(photo: View) {
        // Down and up share one downTime, and the up event is stamped 800 ms later. This makes the
        // pair one held touch.
        val now = SystemClock.uptimeMillis()
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Idling while the finger is down lets the picture's gesture detector reach its long-press
        // timeout.
        TestSupport.idle(800)
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun previewAndShareImages() {
        val browser = openPhotoBrowser()
        // Product 1's banner has one picture, so the pager has one page.
        assertEquals(1, browser.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        val photo = shownPhoto(browser)
        // A non-null drawable shows that the picture has loaded into the view.
        assertNotNull(photo.drawable)
        // The storage permission is granted beforehand, so the long press opens the menu instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        longPress(photo)
        // The menu holds exactly these two entries, in this order.
        assertEquals(listOf("保存图片", "分享图片"), TestSupport.texts(dialog()))
        TestSupport.click(dialog(), "分享图片")
        TestSupport.idle(300)
        ShadowToast.reset()
        dialog().findViewById<View>(R.id.share_wechat).performClick()
        // Unlike copyShareText, this test installs no WeChat package, so the share ends in this
        // toast.
        assertEquals("尚未安装微信", TestSupport.toast())
    }

    @Test
    fun saveAnImageOnceStorageIsGranted() {
        val browser = openPhotoBrowser()
        longPress(shownPhoto(browser))
        // Without the storage permission, a long press asks for it and opens no menu.
        val asked = shadowOf(browser).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // Answering the request only tells the user to long-press again; it neither saves nor
        // opens the menu.
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("已授权，请长按重试", ShadowToast.getTextOfLatestToast())
        // The request callback alone does not change what a permission check reports, so the
        // shadow grant is needed for the next long press to get through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        longPress(shownPhoto(browser))
        ShadowToast.reset()
        TestSupport.click(dialog(), "保存图片")
        // Only the start of the toast is compared, because the toast can carry more than the
        // success string. The toast also serves as the assertion's failure message.
        assertTrue(TestSupport.toast().toString(), TestSupport.toast().toString().startsWith(browser.getString(R.string.picture_save_success)))
    }

    @Test
    fun pickImagesAndVideo() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // Passing main as the context makes the route start the auction's first step from home.
        ARouter.getInstance().build("/PAGE/auction/new1").navigation(main)
        val step = TestSupport.open(AuctionNewStepOneActivity::class.java)
        step.findViewById<View>(R.id.interaction_new_btn_media).performClick()
        // the WeChat-style picker: up to 9 images
        assertEquals(PictureSelectorWeChatStyleActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
        assertEquals(9, PictureSelectionConfig.getInstance().maxSelectNum)
        // Each pick is a 3-byte temp file typed as PNG; the grid only reads its path.
        val picked = (1..2).map { n ->
            LocalMedia().apply {
                path = java.io.File.createTempFile("pick$n", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path
                mimeType = "image/png"
            }
        }
        // Calling the picker's result listener directly gives the step screen the result of a
        // finished pick. The screen is expected to have registered that listener when it opened
        // the picker.
        PictureSelectionConfig.listener.onResult(picked.toMutableList())
        TestSupport.idle(300)
        val grid = step.findViewById<RecyclerView>(R.id.reply_new_pic).adapter as GridImageAdapter
        // The grid keeps the picks in the order they were returned.
        assertEquals(picked.map { it.path }, grid.data.map { it.path })
        // deleted in the picker's preview: the grid drops it too
        BroadcastManager.getInstance(step).action(BroadcastAction.ACTION_DELETE_PREVIEW_POSITION).put("position", 0).broadcast()
        TestSupport.idle(300)
        assertEquals(listOf(picked[1].path), grid.data.map { it.path })
    }
}
