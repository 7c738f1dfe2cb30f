/*
 * Exercises the app's web screens, WebActivity and WebFullActivity, whose BridgeWebView talks to
 * pages through the JS bridge, and the EditActivity used for free-text fields. Under Robolectric
 * no page script runs, so the tests play the page's side. pagePosts hands a bridge message to the
 * web view client as a navigation to the bridge URL, pageCalls wraps a handler name and data into
 * such a message, and answers to the app's calls go back by responseId. The remark tests share
 * openConfirmSheet and openRemark to reach the edit page opened for request 6001 and feed its
 * result back.
 */
package com.dralania.mokeng.module.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.buy.BuyHomeActivity
import com.dralania.mokeng.module.buy.OrderFastPayActivity
import com.dralania.mokeng.module.buy.fragment.BuyListFragment
import com.dralania.mokeng.module.home.EditActivity
import com.dralania.mokeng.module.login.LoginActivity
import com.dralania.mokeng.module.mine.BackpackActivity
import com.dralania.mokeng.module.mine.fragment.BackpackModelFragment
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Opening a web page with the JS bridge, and editing a free-text field. */
@RunWith(RobolectricTestRunner::class)
class WebTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** The page of [web] posts a bridge message, as its script does by navigating to the bridge's URL. */
    private fun pagePosts(web: BridgeWebView, message: JSONObject) =
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "jsbridge://message/" + Uri.encode(message.toString()))

    private fun pageCalls(web: BridgeWebView, handler: String, data: String) =
        pagePosts(web, JSONObject().put("handlerName", handler).put("data", data))

    private fun web(activity: Activity) = activity.findViewById<BridgeWebView>(R.id.commonWebview)

    @Test
    fun openAWebPageWithTheJsBridge() {
        // the user agreement of the login page that a tile of 我的 opens while logged out
        val main = TestSupport.openHome()
        // While logged out, the mine_money tile on 我的 leads to the login page, and that page's
        // agreement link opens the first WebActivity.
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(R.id.mine_money).performClick()
        TestSupport.open(LoginActivity::class.java, 500).findViewById<View>(R.id.login_user_agreement).performClick()
        val page = TestSupport.open(WebActivity::class.java, 500)
        assertEquals("https://app.example/agreements/userAgreement.html", shadowOf(web(page)).lastLoadedUrl)
        // With no across flag, the page is portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.requestedOrientation)
        // the page links to another page: without a scheme it gets http://, across=1 turns it landscape
        pageCalls(web(page), "jumpPrototypeInfo", """{"param":{"type":3,"content":"app.example/rule.html?across=1"}}""")
        val other = TestSupport.open(WebActivity::class.java, 500)
        assertEquals("http://app.example/rule.html?across=1", shadowOf(web(other)).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, other.requestedOrientation)
        // tel: dials, mailto: offers the mail apps
        val client = shadowOf(web(other)).webViewClient
        // true means the client handled tel: itself instead of loading it in the view; the dial
        // intent is the next activity started.
        assertTrue(client.shouldOverrideUrlLoading(web(other), "tel:4001234567"))
        val dial = TestSupport.nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4001234567", dial.dataString)
        assertTrue(client.shouldOverrideUrlLoading(web(other), "mailto:service@app.example"))
        val mail = TestSupport.nextStarted()!!
        // mailto: is wrapped in a chooser. The real send intent is its EXTRA_INTENT, with the
        // address as a one-element array in EXTRA_EMAIL.
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        val send = mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("service@app.example"), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun theMuseumPageTalksToTheApp() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // KEY_POSITION 2 opens the backpack on the same tab that the museum's store link later
        // asks for.
        ARouter.getInstance().build("/PAGE/mine/backpack").withInt("KEY_POSITION", 2).navigation(main)
        val backpack = TestSupport.open(BackpackActivity::class.java, 500)
        TestSupport.idle(500)
        // the museum link shows while a character skin is worn: buy the first one and wear it
        val showcase = backpack.supportFragmentManager.fragments.first { it is BackpackModelFragment }.requireView()
        // The same coin button serves both steps: the first press asks to buy, confirmed with 确定,
        // and the press after the purchase wears the skin.
        showcase.findViewById<View>(R.id.backpack_layout_indicator1).performClick()
        showcase.findViewById<View>(R.id.coin_bottom_frame_btn).performClick()
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        TestSupport.idle(800)
        showcase.findViewById<View>(R.id.coin_bottom_frame_btn).performClick()
        TestSupport.idle(800)
        val museumLink = showcase.findViewById<View>(R.id.museum_btn)
        assertTrue(museumLink.isShown)
        museumLink.performClick()
        val next = TestSupport.nextStarted()!!
        assertEquals(WebFullActivity::class.java.name, next.component!!.className)
        // The controller is kept so the test can pause, resume and destroy the screen later.
        val controller = Robolectric.buildActivity(WebFullActivity::class.java, next).setup()
        val museum = controller.get()
        val web = web(museum)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/files/museumUrl1.png"))
        // No page really loads here, so onPageFinished is called by hand, and the steps after it
        // run as they would after a finished load.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        // the page's store link opens the backpack's showcase
        pageCalls(web, "jumpMuseumStore", "")
        val store = TestSupport.nextStarted()!!
        assertEquals(BackpackActivity::class.java.name, store.component!!.className)
        assertEquals(2, store.getIntExtra("KEY_POSITION", -1))
        // back on the page after leaving it, the app asks the page to refresh and shows its answer
        controller.pause().resume()
        val call = shadowOf(web).lastEvaluatedJavascript
        assertTrue(call.contains("refreshPage"))
        val callbackId = Regex("java_cb_[0-9_]+").find(call)!!.value
        ShadowToast.reset()
        // The page answers under that callback id with responseData, and the app shows the data as
        // a toast.
        pagePosts(web, JSONObject().put("responseId", callbackId).put("responseData", "已刷新"))
        assertEquals("已刷新", ShadowToast.getTextOfLatestToast())
        // the page closes itself; closing it leaves the app running
        pageCalls(web, "killPage", "")
        // killPage finishes only the web screen; once it is destroyed, the home activity's window
        // is still shown.
        assertTrue(museum.isFinishing)
        controller.destroy()
        assertTrue(main.window.decorView.isShown)
    }

    @Test
    fun anEmptyUrlIsRefused() {
        for (screen in listOf(WebActivity::class.java, WebFullActivity::class.java)) {
            ShadowToast.reset()
            // Each screen is started with an intent that has no URL; setup runs the full start,
            // and each screen must toast not_correct_url and finish.
            val page = Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen)).setup().get()
            assertEquals(page.getString(R.string.not_correct_url), ShadowToast.getTextOfLatestToast())
            assertTrue(page.isFinishing)
        }
    }

    /** Logged in, from 我的's 待发货 tile the list's pay-all button, the first seller ticked and submitted: the confirm sheet. */
    private fun openConfirmSheet(): Pair<OrderFastPayActivity, View> {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        // The daifahuo tile opens the buy orders, and the bottom button of the orderType 1 list
        // opens the fast-pay screen.
        main.findViewById<View>(R.id.daifahuo).performClick()
        val home = TestSupport.open(BuyHomeActivity::class.java, 500)
        TestSupport.idle(300)
        home.supportFragmentManager.fragments.filterIsInstance<BuyListFragment>().first { it.orderType == 1 }
            .requireView().findViewById<View>(R.id.buy_bottom).performClick()
        val fastPay = TestSupport.open(OrderFastPayActivity::class.java, 500)
        val sellers = fastPay.findViewById<RecyclerView>(R.id.order_fast_pay_recycler)
        // Only the first seller is ticked before submitting; the confirm sheet is a DialogFragment
        // tagged Order_Confirm.
        sellers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.order_fast_pay_item_seller_check).performClick()
        TestSupport.idle(300)
        fastPay.findViewById<View>(R.id.order_fast_pay_submit).performClick()
        TestSupport.idle(1500)
        // Both are returned because the result goes back to the activity while the remark text is
        // read from the sheet.
        return fastPay to (fastPay.supportFragmentManager.findFragmentByTag("Order_Confirm") as DialogFragment).requireView()
    }

    /** The edit page that the remark row of the confirm sheet opens, for request 6001. */
    private fun openRemark(fastPay: Activity, sheet: View): Pair<ShadowActivity.IntentForResult, EditActivity> {
        sheet.findViewById<View>(R.id.order_create_remark).performClick()
        val started = shadowOf(fastPay).nextStartedActivityForResult
        // 6001 is the request code the remark row must use; the result is later delivered against
        // the same intent.
        assertEquals(6001, started.requestCode)
        return started to Robolectric.buildActivity(EditActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun editAFreeTextField() {
        val (fastPay, sheet) = openConfirmSheet()
        val (started, edit) = openRemark(fastPay, sheet)
        assertEquals(edit.getString(R.string.remark_to_seller), edit.findViewById<EditText>(R.id.edit_edit).hint.toString())
        // Leading and trailing spaces are trimmed: "  周末送货 " comes back under KEY_OBJECT as 周末送货,
        // with RESULT_OK.
        edit.findViewById<EditText>(R.id.edit_edit).setText("  周末送货 ")
        edit.findViewById<View>(R.id.header_right).performClick()
        assertTrue(edit.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("周末送货", shadowOf(edit).resultIntent.getStringExtra("KEY_OBJECT"))
        // The result is delivered to the fast-pay screen by hand, as the platform would on return,
        // after which the sheet's remark row must show the text.
        shadowOf(fastPay).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        TestSupport.idle(300)
        assertEquals("周末送货", sheet.findViewById<TextView>(R.id.order_create_remark).text.toString())
    }

    @Test
    fun anEmptyTextIsNotTaken() {
        val (fastPay, sheet) = openConfirmSheet()
        val (_, edit) = openRemark(fastPay, sheet)
        // Only spaces count as nothing entered: the page toasts nothing_input and stays open.
        edit.findViewById<EditText>(R.id.edit_edit).setText("   ")
        edit.findViewById<View>(R.id.header_right).performClick()
        assertEquals(edit.getString(R.string.nothing_input), ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
    }
}
