package com.dralania.mokeng.module.home

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.dao.DaoManager
import com.dralania.mokeng.app.dao.SocketInfoDao
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.AuthResult
import com.dralania.mokeng.app.utils.network.NetWorkMonitorManager
import com.dralania.mokeng.module.auction.AuctionNewStepOneActivity
import com.dralania.mokeng.module.auction.AuctionNewStepTwoActivity
import com.dralania.mokeng.module.mine.TreeFragment
import com.dralania.mokeng.module.news.adapter.MallNewsAdapter
import com.dralania.mokeng.module.product.BountyMK3Activity
import com.dralania.mokeng.widget.BandAliDialog
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.simple.eventbus.EventBus

/** The foundation: the local database, the chat-room socket, binding a payout account, watching the network type. */
@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** The chat socket service of the test, closed at its end so that no other test's socket gets its messages. */
    private var socket: ServiceController<WebSocketService>? = null

    @After
    fun closeSocket() {
        socket?.destroy()
    }

    /** Logged in at home, back on a 拼团 group-buy; the chat socket service it starts runs. */
    private fun openPitWithSocket(beforeSocket: () -> Unit = {}): ServiceController<WebSocketService> {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "拼团")
        TestSupport.idle(1500)
        main.supportFragmentManager.fragments.first { it is TreeFragment }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        // the screen starts the socket when the user comes back to it
        TestSupport.start(BountyMK3Activity::class.java, millis = 1500).pause().resume()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(WebSocketService::class.java.name, started.component!!.className)
        beforeSocket()
        val service = Robolectric.buildService(WebSocketService::class.java, started).create().startCommand(0, 1)
        socket = service
        TestSupport.idle(2500)
        return service
    }

    private fun stored(room: Int) = DaoManager.getInstance().daoSession.socketInfoDao.queryBuilder()
        .where(SocketInfoDao.Properties.ChatRoomId.eq(room)).build().list().map { it.message }

    @Test
    fun keepChatHistoryInTheLocalDatabase() {
        openPitWithSocket()
        assertEquals(setOf("欢迎来到聊天室", ""), stored(1).toSet())
        assertTrue(stored(2).contains("大家好"))
    }

    @Test
    fun chatThroughTheRoomSocket() {
        openPitWithSocket()
        EventBus.getDefault().post("{\"command\":\"im.send.group\",\"message\":\"有人一起拼吗\",\"toGroupId\":2}", "TAG_MoLi_Chat_Request")
        TestSupport.idle(1500)
        assertTrue(stored(2).contains("有人一起拼吗"))
    }

    @Test
    fun aStaleChatTokenIsRefused() {
        // the chat token was renewed on the server after this phone signed in
        openPitWithSocket { TestSupport.backend { it.getValue("UserInfo")[0]["ryToken"] = "renewed" } }
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"))
    }

    /** Signed in, a new auction's second step (named, with a photo), its payout set to WeChat and submitted. */
    private fun submitAnAuctionPaidOutToWeChat(): AuctionNewStepTwoActivity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        ARouter.getInstance().build("/PAGE/auction/new1").navigation(main)
        val one = TestSupport.open(AuctionNewStepOneActivity::class.java)
        one.findViewById<EditText>(R.id.auction_new_product_name).setText("拍品")
        one.findViewById<View>(R.id.interaction_new_btn_media).performClick()
        TestSupport.idle(300)
        val picked = java.io.File.createTempFile("auction", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = picked.path; mimeType = "image/png" }))
        TestSupport.idle(300)
        one.findViewById<View>(R.id.header_corner).performClick()
        val two = TestSupport.open(AuctionNewStepTwoActivity::class.java)
        two.findViewById<EditText>(R.id.auction_new_start_price).setText("100")
        two.findViewById<EditText>(R.id.auction_new_incr_price).setText("10")
        two.findViewById<View>(R.id.sell_fast_pay_wechat_checkbox_layout).performClick()
        two.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(800)
        return two
    }

    @Test
    fun bindAWeChatAccount() {
        val two = submitAnAuctionPaidOutToWeChat()
        assertTrue(TestSupport.texts(dialog()).contains(two.getString(R.string.band_title, two.getString(R.string.wexin))))
        ShadowToast.reset()
        dialog().findViewById<View>(R.id.band_btn).performClick()
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast())
        // WeChat's answer, as the app's WXEntryActivity hands it on
        EventBus.getDefault().post("wx-payout-account", "TAG_WeChartLogin")
        TestSupport.idle(800)
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertNull(two.supportFragmentManager.findFragmentByTag("Band_Ali"))
        // bound: submitting again goes on to the auction's bond instead of asking to bind
        TestSupport.idle(2200)
        two.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(1500)
        assertNull(two.supportFragmentManager.findFragmentByTag("Band_Ali"))
        assertTrue(TestSupport.texts(dialog()).contains("text1 1"))
    }

    /** The dialog goes on as on Alipay's answer to an authorisation the user granted (the SDK here answers without the Alipay app). */
    private fun alipayGrants(band: Fragment) {
        val granted = AuthResult(mapOf("resultStatus" to "9000", "memo" to "",
            "result" to "success=true&result_code=200&auth_code=ali-auth-code&scope=kuaijie&user_id=2088000000000001"), true)
        BandAliDialog::class.java.getDeclaredMethod("userBand", AuthResult::class.java).apply { isAccessible = true }.invoke(band, granted)
    }

    /** Alipay is not bound yet: the auction's payout, first set to WeChat, is switched to Alipay and submitted again. */
    private fun askToBindAlipay(): AuctionNewStepTwoActivity {
        TestSupport.backend { (it.getValue("UserBand") as MutableList).removeIf { b -> (b["type"] as Number).toInt() == 0 } }
        val two = submitAnAuctionPaidOutToWeChat()
        dialog().findViewById<View>(R.id.band_close).performClick()
        two.findViewById<View>(R.id.sell_fast_pay_ali_checkbox_layout).performClick()
        TestSupport.idle(2200)
        two.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(800)
        return two
    }

    @Test
    fun bindAnAlipayAccount() {
        val two = askToBindAlipay()
        assertTrue(TestSupport.texts(dialog()).contains(two.getString(R.string.band_title, two.getString(R.string.zhifubao))))
        ShadowToast.reset()
        dialog().findViewById<View>(R.id.band_btn).performClick()
        TestSupport.idle(3000)
        // the user authorises in Alipay
        alipayGrants(two.supportFragmentManager.findFragmentByTag("Band_Ali")!!)
        TestSupport.idle(1500)
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertNull(two.supportFragmentManager.findFragmentByTag("Band_Ali"))
        // bound: the auction goes on to its bond
        assertTrue(TestSupport.texts(dialog()).contains("text1 1"))
    }

    @Test
    fun anAlipayAuthorisationNotGrantedBindsNothing() {
        val two = askToBindAlipay()
        ShadowToast.reset()
        two.supportFragmentManager.findFragmentByTag("Band_Ali")!!.requireView().findViewById<View>(R.id.band_btn).performClick()
        // without the Alipay app the SDK answers that it could not authorise
        TestSupport.idle(3000)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(two.supportFragmentManager.findFragmentByTag("Band_Ali")!!.isAdded)
        TestSupport.backend { assertTrue(it.getValue("UserBand").none { b -> (b["type"] as Number).toInt() == 0 }) }
    }

    /** Network changes reach this test's app (the monitor is set up once per process, with its first app). */
    private fun watchThisAppsNetwork() {
        NetWorkMonitorManager::class.java.getDeclaredField("application").apply { isAccessible = true }.set(NetWorkMonitorManager.getInstance(), null)
        NetWorkMonitorManager.getInstance().init(RuntimeEnvironment.getApplication())
        TestSupport.idle(100)
    }

    /** The phone's network becomes [transport] (null: none), as the system broadcasts it. */
    private fun switchNetwork(transport: Int?) {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (transport != null) shadowOf(capabilities).addTransportType(transport)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestSupport.idle(1000)
    }

    @Test
    fun watchTheNetworkType() {
        // the review home's news list opened while the server had nothing to show
        var news: List<MutableMap<String, Any>> = emptyList()
        TestSupport.backend { news = it.getValue("NewsInfo").toList(); (it.getValue("NewsInfo") as MutableList).clear() }
        val main = TestSupport.openHome(1)
        watchThisAppsNetwork()
        TestSupport.backend { (it.getValue("NewsInfo") as MutableList).addAll(news) }
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(0, list.adapter!!.itemCount)
        // offline is not a type the list watches; back on Wi-Fi it loads again
        switchNetwork(null)
        assertEquals(0, list.adapter!!.itemCount)
        switchNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(listOf("content 1", "content 2"), (list.adapter as MallNewsAdapter).data.map { it.content })
    }
}
