/*
 * Drives the 摸力赏 screens under Robolectric. These cover the box list reached from the home banner
 * jump, its buy sheet paid in money or diamonds, and the chat room opened from the list's ticker,
 * whose WebSocketService the test runs by hand. They also cover the red packet screen and the win
 * and ouqi notices, opened through ARouter with a TextMessageExtra. Backend records are changed
 * through TestSupport.backend before a screen loads them, and read back after an action. Each chat
 * test destroys its service at its end.
 */
package com.dralania.mokeng.module.newversion

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.entity.TextMessageExtra
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.newversion.dialog.CardStartBlindboxDialog
import com.dralania.mokeng.module.product.BountyMKDialog1Activity
import com.dralania.mokeng.module.product.BountyOrderActivity
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** 摸力赏 (MoLi): draw on it, chat in its room, and the win and "ouqi" notices. */
@RunWith(RobolectricTestRunner::class)
class MoLiDrawTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() {
        TestSupport.registerRoutes()
        // the list's badge and button animations start again when they end: frames come with the clock only
        ShadowChoreographer.setPaused(true)
    }

    /** From a home banner of 摸力赏 (jump type 28) to its list, logged in or not. */
    private fun openList(logIn: Boolean = true): MKLuckyListActivity {
        // Each call builds a fresh home screen; without log-in the list still opens, but start
        // leads to the login screen instead.
        val main = TestSupport.openHome()
        if (logIn) TestSupport.logIn()
        PageUtils.jumpRouter(main, 28, "")
        return TestSupport.open(MKLuckyListActivity::class.java, 1500)
    }

    /** "start" on the carousel's box: its buy sheet, paid in diamonds when [diamonds]. */
    private fun startSheet(list: MKLuckyListActivity, diamonds: Boolean): View {
        list.findViewById<View>(R.id.moli_list_start).performClick()
        TestSupport.idle(800)
        // The sheet is found as the fragment tagged with CardStartBlindboxDialog's simple name;
        // requireView fails the test if it has no view yet.
        val sheet = list.supportFragmentManager.findFragmentByTag(CardStartBlindboxDialog::class.simpleName)!!.requireView()
        // For diamonds, the sheet's 钻石 tab is found by its title and tapped; otherwise the sheet
        // is used as it opens.
        if (diamonds) {
            (TestSupport.find(sheet) { it is ClipPagerTitleView && it.text == "钻石" })!!.performClick()
        }
        return sheet
    }

    /** The boxes of 魔力赏 take diamonds too. */
    private fun diamondBoxes() = TestSupport.backend { r -> r["LuckInfo"]!!.forEach { it["isDiamond"] = 1L } }

    @Test
    fun drawOnMoLi() {
        // The boxes are made diamond boxes before the list loads them, so this call must come
        // before openList.
        diamondBoxes()
        val list = openList()
        // Both boxes must show in the recommended carousel and in the full list alike.
        assertTrue(TestSupport.texts(list.findViewById(R.id.moli_list_recomment_recycler)).containsAll(listOf("name 1", "name 2")))
        assertTrue(TestSupport.texts(list.findViewById(R.id.recyclerView)).containsAll(listOf("name 1", "name 2")))
        // five packs with money: the box's order page
        startSheet(list, false).findViewById<View>(R.id.moli_open_blindbox_btn1).performClick()
        // TestSupport.start builds the screen that was just started; a buyCounts of 5 matches the
        // five-pack button.
        val order = TestSupport.start(BountyOrderActivity::class.java).get()
        assertEquals(5, order.buyCounts)
        assertTrue(order.detail.name in listOf("name 1", "name 2"))
        // five packs with diamonds, confirmed: what was drawn shows
        TestSupport.idle(2200)
        startSheet(list, true).findViewById<View>(R.id.moli_open_blindbox_btn1).performClick()
        TestSupport.idle(300)
        // A diamond purchase asks for confirmation first. After confirming, the result screen must
        // open, hold two drawn entries, and stay open.
        TestSupport.click(dialog(), "确认购买")
        val won = TestSupport.start(BountyMKDialog1Activity::class.java).get()
        assertEquals(2, won.rewardResult.list.size)
        assertFalse(won.isFinishing)
    }

    @Test
    fun drawOnMoLiWithTooFewDiamonds() {
        diamondBoxes()
        val list = openList()
        // fifty packs cost more diamonds than the user has
        startSheet(list, true).findViewById<View>(R.id.moli_open_blindbox_btn2).performClick()
        TestSupport.idle(300)
        TestSupport.click(dialog(), "确认购买")
        TestSupport.idle(1000)
        // The shortfall shows as a dialog with the insufficient_diamond text. Confirming it must
        // start the recharge screen, which is matched by the end of its class name.
        assertTrue(TestSupport.texts(dialog()).contains(list.getString(R.string.insufficient_diamond)))
        TestSupport.click(dialog(), "确定")
        assertTrue(TestSupport.nextStarted()!!.component!!.className.endsWith("DiamondRechargeActivity"))
    }

    @Test
    fun drawOnMoLiNeedsLogIn() {
        val list = openList(logIn = false)
        list.findViewById<View>(R.id.moli_list_start).performClick()
        // Logged out, start leads to the login screen instead of the buy sheet.
        assertTrue(TestSupport.nextStarted()!!.component!!.className.endsWith("LoginActivity"))
        // a second tap within 1500 ms is dropped
        list.findViewById<View>(R.id.moli_list_start).performClick()
        assertEquals(null, TestSupport.nextStarted(1000))
    }

    /** A notice at its route [path], as the app's message push hands it over: [extra] under KEY_OBJECT. */
    private fun <T : android.app.Activity> notice(path: String, screen: Class<T>, extra: TextMessageExtra): T {
        // The notice is opened through its ARouter path, with the extra passed as a Serializable,
        // and then given 500 ms to show.
        ARouter.getInstance().build(path).withSerializable("KEY_OBJECT", extra).navigation()
        return TestSupport.open(screen, 500)
    }

    /**
     * payOverTime is the pay-by time in epoch milliseconds. The other fields describe a fixed
     * quota whose 99.0 reserve and 200.0 supplement add up to the 299.0 price.
     */
    private fun quota(payOverTime: Long) = TextMessageExtra(id = "1", name = "初音未来 手办", coverPic = "", skuId = "1", shopSku = "1/7 比例",
        price = 299.0, reservePrice = 99.0, supplementPrice = 200.0, reserveId = "1", payOverTime = payOverTime, param = "")

    @Test
    fun winNotice() {
        TestSupport.openHome()
        TestSupport.logIn()
        // A deadline 600 000 ms (ten minutes) ahead keeps the quota open, so the pay label starts
        // with the pay_now text followed by " (".
        val win = notice(Constants.PageRouter.Product_Operate_Win, OperateWinActivity::class.java, quota(System.currentTimeMillis() + 600_000))
        assertEquals(win.getString(R.string.get_reserved_quota), win.findViewById<TextView>(R.id.product_win_type).text.toString())
        val pay = win.findViewById<TextView>(R.id.product_win_button)
        assertTrue(pay.text.toString(), pay.text.startsWith(win.getString(R.string.pay_now) + " ("))
        // pay for the quota: its order, one reserved at the quota's prices
        pay.performClick()
        val order = TestSupport.start(OperateOrderActivity::class.java).get()
        assertEquals("初音未来 手办", order.findViewById<TextView>(R.id.proto_order_name).text.toString())
        // Paying must open the order screen and close the notice.
        assertTrue(win.isFinishing)
    }

    @Test
    fun winNoticeClosesWhenTimeIsUp() {
        TestSupport.openHome()
        // With a deadline 1000 ms in the past and then 1500 ms on the clock, the notice must
        // finish on its own.
        val win = notice(Constants.PageRouter.Product_Operate_Win, OperateWinActivity::class.java, quota(System.currentTimeMillis() - 1000))
        TestSupport.idle(1500)
        assertTrue(win.isFinishing)
    }

    @Test
    fun ouqiNotice() {
        TestSupport.openHome()
        // action 28 is the same jump type openList uses, so the notice's button leads to the 摸力赏
        // list; empty ids are enough for this path.
        val extra = TextMessageExtra(id = "", name = "", coverPic = "", skuId = "", shopSku = "", reserveId = "", action = 28, param = "",
            content = "欧气爆棚！", buttonName = "去摸力赏")
        val ouqi = notice(Constants.PageRouter.MoLiOuqi, MKOuqiDialogActivity::class.java, extra)
        assertTrue(TestSupport.texts(ouqi.window.decorView).containsAll(listOf("欧气爆棚！", "去摸力赏")))
        ouqi.findViewById<View>(R.id.ouqi_dialog_open).performClick()
        assertEquals(MKLuckyListActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
        assertTrue(ouqi.isFinishing)
    }

    /** The 魔力赏 list with its chat socket running, then its chat ticker tapped: the room. */
    private fun openChatRoom(withAlliance: Boolean = true): Pair<MKChatRoomActivity, ServiceController<WebSocketService>> {
        val list = openList()
        // Clearing union on the UserInfo kept in the app cache makes this user one with no
        // alliance. It is done after openList logs in and before the room is opened.
        if (!withAlliance) (ArmsUtils.obtainAppComponentFromContext(list).extras().get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo).union = null
        // The list only asks for WebSocketService to start. The test takes that intent, builds the
        // service from it, and runs create and onStartCommand with flags 0 and start id 1.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val service = Robolectric.buildService(WebSocketService::class.java, started).create().startCommand(0, 1)
        // The 2500 ms idle lets the socket's work run on the clock before the chat ticker is
        // tapped.
        TestSupport.idle(2500)
        list.findViewById<View>(R.id.textSwitcherView).performClick()
        // The service is returned with the room so each test can destroy it at its end.
        return TestSupport.open(MKChatRoomActivity::class.java, 1500) to service
    }

    private fun messages(room: MKChatRoomActivity) = TestSupport.texts(room.findViewById(R.id.moli_chat_room_recyclerView))

    private fun send(room: MKChatRoomActivity, text: String) {
        val edit = room.findViewById<EditText>(R.id.moli_chat_room_edit)
        edit.setText(text)
        // Sending goes through the keyboard's send action on the edit box, and 1500 ms then lets
        // the message show.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        TestSupport.idle(1500)
    }

    @Test
    fun chatInTheMoLiRoom() {
        val (room, service) = openChatRoom()
        assertTrue(messages(room).contains("欢迎来到聊天室"))
        send(room, "今天手气不错")
        assertTrue(messages(room).contains("今天手气不错"))
        // A sent message must clear the edit box.
        assertEquals("", room.findViewById<EditText>(R.id.moli_chat_room_edit).text.toString())
        // the global channel, then the user's alliance
        room.findViewById<View>(R.id.chat_room_global).performClick()
        TestSupport.idle(1000)
        assertTrue(messages(room).contains("大家好"))
        // The global channel lists its own messages and not the one just sent in the room's first
        // channel.
        assertFalse(messages(room).contains("今天手气不错"))
        room.findViewById<View>(R.id.chat_room_alliance).performClick()
        TestSupport.idle(1000)
        assertTrue(messages(room).contains("联盟活动开始了"))
        // With an alliance, the input bar stays shown on the alliance channel.
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.moli_chat_room_bottom).visibility)
        // The service is destroyed so its socket does not outlive this test.
        service.destroy()
    }

    @Test
    fun chatInTheMoLiRoomNeedsTextAndAnAlliance() {
        // a user in no alliance
        val (room, service) = openChatRoom(withAlliance = false)
        // Toasts are cleared so the toast read below can only come from the empty send.
        ShadowToast.reset()
        send(room, "")
        assertEquals("尚未输入内容", ShadowToast.getTextOfLatestToast())
        // no alliance: nothing to read, nowhere to write
        room.findViewById<View>(R.id.chat_room_alliance).performClick()
        TestSupport.idle(500)
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.moli_chat_room_recyclerView_empty).visibility)
        assertEquals(View.GONE, room.findViewById<View>(R.id.moli_chat_room_bottom).visibility)
        service.destroy()
    }

    @Test
    fun chatInTheMoLiRoomRedPacket() {
        val (room, service) = openChatRoom()
        room.findViewById<View>(R.id.moli_chat_room_red_packet).performClick()
        val packet = TestSupport.open(MKChatRoomRedPacketActivity::class.java)
        val amount = packet.findViewById<EditText>(R.id.moli_chat_room_red_packet_count)
        val submit = packet.findViewById<View>(R.id.moli_chat_room_red_packet_submit)
        // at most 7 digits; nothing goes for 0
        amount.setText("12345678")
        // The amount keeps at most seven integer digits: 12345678 becomes 1234567, and 12345678.12
        // keeps its decimals as 1234567.12.
        assertEquals("1234567", amount.text.toString())
        amount.setText("12345678.12")
        assertEquals("1234567.12", amount.text.toString())
        amount.setText("0")
        // An amount of 0 dims submit to 0.3 alpha, and tapping it then must leave the screen open.
        assertEquals(0.3f, submit.alpha)
        submit.performClick()
        TestSupport.idle(800)
        assertFalse(packet.isFinishing)
        // 20 diamonds, out of the user's
        var before = 0.0
        // before is a var so the backend lambda can store the user's diamonds in it, read as a
        // Double.
        TestSupport.backend { r -> before = r["UserInfo"]!![0]["diamond"] as Double }
        amount.setText("20")
        submit.performClick()
        TestSupport.idle(1000)
        assertEquals("发放成功", ShadowToast.getTextOfLatestToast())
        assertTrue(packet.isFinishing)
        // After sending 20, the backend user must hold exactly before minus 20, with no tolerance.
        TestSupport.backend { r -> assertEquals(before - 20, r["UserInfo"]!![0]["diamond"] as Double, 0.0) }
        service.destroy()
    }
}
