/*
 * Exercises a set of 我的 screens, mostly opened by their routes after logging in on a fresh home
 * screen. They are badges and badge detail pages, push switches, about us, follows and browsing
 * history, reservations and tickets, VIP points and coupon exchange, the invite code, and the
 * order transfer picker. fromSettings reaches a screen through 设置 instead. Some tests change the
 * backend's records through TestSupport.backend and watch a screen react without any tap. Others
 * call dropConnection after a screen has loaded, to check what stays shown when later requests
 * fail.
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ch.ielse.view.SwitchView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.buy.SettingActivity
import com.dralania.mokeng.module.home.TransferPickActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.module.mine.fragment.MineReserveAllFragment
import com.dralania.mokeng.module.newversion.OperateResultActivity
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.module.product.fragment.ReserveInProgressFragment
import com.dralania.mokeng.module.product.fragment.ReserveListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * VIP points and coupons; badges; inviting friends; push settings; about us; follows, fans and history;
 * reservations and tickets; and picking an order to transfer.
 */
@RunWith(RobolectricTestRunner::class)
class MineMoreTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in, in 设置 (from 我的), with [entry] tapped. */
    private fun <T : Activity> fromSettings(entry: Int, screen: Class<T>): T {
        // Settings is reached from 我的's shezhi tile, and the entry tapped there opens the screen
        // of the class asked for.
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(R.id.shezhi).performClick()
        TestSupport.open(SettingActivity::class.java).findViewById<View>(entry).performClick()
        return TestSupport.open(screen)
    }

    /** The connection to the backend drops: the app keeps the address of a server that is gone. */
    private fun dropConnection() = TestSupport.startServer()

    @Test
    fun badges() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // Action 41 opens the badge wall.
        PageUtils.actionJump(main, 41)
        val wall = TestSupport.open(MineBadgeActivity::class.java)
        // The wall lists the backend's three badges in this order.
        assertEquals(listOf("收藏新手", "收藏达人", "开盒达人"), TestSupport.texts(wall.findViewById(R.id.recyclerView)))
        // the unread badge pops up
        val popup = TestSupport.open(MineBadgeDialogActivity::class.java)
        // The popup shows the first unread badge, and 知道了 closes it.
        assertEquals("收藏新手", popup.findViewById<TextView>(R.id.badge_name).text.toString())
        TestSupport.click(popup.window.decorView, "知道了")
        assertTrue(popup.isFinishing)
        // the detail shows the badges of the tapped one's type, and shares the reached one
        wall.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = TestSupport.open(MineBadgeDetailActivity::class.java)
        // Only the two badges that share the tapped badge's type are in the pager; 开盒达人 is of
        // another type.
        val pages = TestSupport.texts(detail.findViewById(R.id.viewPager))
        assertTrue(pages.containsAll(listOf("收藏新手", "收藏达人")) && !pages.contains("开盒达人"))
        detail.findViewById<View>(R.id.badge_share).performClick()
        TestSupport.idle(300)
        ShadowToast.reset()
        // The toast record is cleared first, so the toast read is the one from sharing to a
        // friend, which fails as not installed.
        dialog().findViewById<View>(R.id.share_friend).performClick()
        TestSupport.idle(300)
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyAReachedBadgeCanBeShared() {
        TestSupport.openHome()
        TestSupport.logIn()
        // KEY_TYPE 1 opens the detail for one badge type directly, without the wall.
        ARouter.getInstance().build("/PAGE/mine/badge/detail").withInt("KEY_TYPE", 1).navigation()
        val detail = TestSupport.open(MineBadgeDetailActivity::class.java)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.badge_share).visibility)
        // Page 1 holds a badge not yet reached: the share button hides and the page reads (1/10)
        // with 未获得.
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        TestSupport.idle(300)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.badge_share).visibility)
        assertTrue(TestSupport.texts(detail.findViewById(R.id.viewPager)).containsAll(listOf("(1/10)", "未获得")))
    }

    /** The switch of the row named [name]. */
    private fun switchOf(screen: MineSwitchActivity, name: String): SwitchView {
        val list = screen.findViewById<RecyclerView>(R.id.setting_switch_recycler)
        // Only rows currently laid out are searched, and first throws if no row has that name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.mine_switch_name).text.toString() == name }
        return row.findViewById(R.id.mine_switch_switch)
    }

    @Test
    fun pushSettings() {
        val switches = fromSettings(R.id.setting_switch, MineSwitchActivity::class.java)
        val list = switches.findViewById<RecyclerView>(R.id.setting_switch_recycler)
        assertEquals(listOf("订单通知", "发货通知", "售后进度", "活动通知"), TestSupport.texts(list))
        // The change is saved to the backend, so after the wait the switch reads as open.
        switchOf(switches, "活动通知").performClick()
        TestSupport.idle(800)
        assertTrue(switchOf(switches, "活动通知").isOpened)
        assertTrue(switchOf(switches, "上新提醒").isOpened)
        // opened again, the list shows what was saved
        val again = Robolectric.buildActivity(MineSwitchActivity::class.java).setup().get()
        TestSupport.idle(800)
        assertTrue(switchOf(again, "活动通知").isOpened && switchOf(again, "优惠券到期").isOpened)
    }

    @Test
    fun aSwitchGoesBackWhenItsChangeFails() {
        val switches = fromSettings(R.id.setting_switch, MineSwitchActivity::class.java)
        // The connection drops after the switches have loaded, so the list stays on screen but the
        // change request fails.
        dropConnection()
        switchOf(switches, "订单通知").performClick()
        TestSupport.idle(800)
        // 订单通知 was on; after the failed change it reads on again, and the other rows are still
        // listed.
        assertTrue(switchOf(switches, "订单通知").isOpened)
        assertTrue(TestSupport.texts(switches.findViewById(R.id.setting_switch_recycler)).contains("发货通知"))
    }

    @Test
    fun aboutUs() {
        val about = fromSettings(R.id.setting_about, MineAboutActivity::class.java)
        val list = about.findViewById<RecyclerView>(R.id.about_recycler)
        // Each contact row shows a label, a value and a copy button.
        assertEquals(listOf("客服微信", "mokeng_kf", "复制", "商务合作", "bd@mokeng.example", "复制"), TestSupport.texts(list))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.about_item_copy).performClick()
        // Copying puts the value itself on the clipboard, not the label.
        val clipboard = about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("mokeng_kf", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(about.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutUsShowsTheSavedContactsWhenOffline() {
        // The screen is first opened and closed while online; after the drop, a new screen still
        // lists the contacts loaded on that first visit.
        fromSettings(R.id.setting_about, MineAboutActivity::class.java).finish()
        dropConnection()
        val about = Robolectric.buildActivity(MineAboutActivity::class.java).setup().get()
        TestSupport.idle(800)
        assertTrue(TestSupport.texts(about.findViewById(R.id.about_recycler)).containsAll(listOf("mokeng_kf", "bd@mokeng.example")))
    }

    /** The texts of the reservation tab [tab], whose page is a [page]. */
    private fun reservations(screen: MineReserveActivity, tab: Int, page: Class<*>): List<String> {
        // Switching the pager and waiting lets that tab's fragment load before its list is read.
        screen.findViewById<ViewPager>(R.id.viewpager).currentItem = tab
        TestSupport.idle(800)
        val fragment = screen.supportFragmentManager.fragments.first { page.isInstance(it) }
        return TestSupport.texts(fragment.requireView().findViewById(R.id.recyclerView))
    }

    @Test
    fun reservationsAndTickets() {
        TestSupport.openHome()
        TestSupport.logIn()
        // nothing in the app links to this screen: it is opened by its route
        ARouter.getInstance().build(Constants.PageRouter.Mine_Reserve).navigation()
        val reserve = TestSupport.open(MineReserveActivity::class.java)
        // The in-progress tab lists the reservation still being drawn, name 1, and not the won
        // one.
        val drawing = reservations(reserve, 0, ReserveInProgressFragment::class.java)
        assertTrue(drawing.contains("name 1") && !drawing.contains("name 2"))
        val won = reservations(reserve, 1, ReserveListFragment::class.java)
        assertTrue(won.contains("name 2") && !won.contains("name 1"))
        val all = reservations(reserve, 2, MineReserveAllFragment::class.java)
        // The all tab lists both reservations, each with its state text.
        assertTrue(all.containsAll(listOf("name 1", "申请中", "name 2", "已中签")))
        // KEY_ID 2 opens the ticket of order 2, the won reservation.
        ARouter.getInstance().build("/PAGE/ticket").withString("KEY_ID", "2").navigation()
        val ticket = TestSupport.open(TicketActivity::class.java)
        assertEquals(listOf("name 2", "skuName 2", "CODE002"), listOf(R.id.ticket_name, R.id.ticket_sku_name, R.id.ticket_code).map { ticket.findViewById<TextView>(it).text.toString() })
    }

    /** Marks the ticket of order [orderId] used, as the venue's scan does on the backend. */
    private fun useTicket(orderId: String) = TestSupport.backend { records -> records.getValue("Ticket").first { it["orderId"] == orderId }["state"] = 1L }

    @Test
    fun anUnusedTicketIsWatchedUntilItIsUsed() {
        TestSupport.openHome()
        TestSupport.logIn()
        ARouter.getInstance().build("/PAGE/ticket").withString("KEY_ID", "1").navigation()
        val ticket = TestSupport.open(TicketActivity::class.java)
        val code = ticket.findViewById<TextView>(R.id.ticket_code)
        assertEquals("CODE001", code.text.toString())
        assertEquals(ticket.resources.getColor(R.color.custom_black), code.currentTextColor)
        useTicket("1")
        // Nothing is tapped between marking the ticket used and reading the color: within 2 s the
        // screen gets the new state by itself and shows the code in gray.
        TestSupport.idle(2000)
        assertEquals(ticket.resources.getColor(R.color.custom_gray), code.currentTextColor)
    }

    /** Taps the view [id] of row [row] of [list]. */
    private fun tapIn(list: RecyclerView, row: Int, id: Int) =
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()

    @Test
    fun vipPointsAndCoupons() {
        TestSupport.openHome()
        TestSupport.logIn()
        // nothing in the app links to the points screen: it is opened by its route
        ARouter.getInstance().build(Constants.PageRouter.Mine_Integral).navigation()
        val points = TestSupport.open(MineIntegralActivity::class.java)
        // The points screen shows the VIP level name and a point balance of 1.
        assertTrue(TestSupport.texts(points.window.decorView).containsAll(listOf("vipName 1", "1")))
        points.findViewById<View>(R.id.integral_image).performClick()
        val detail = TestSupport.open(MineIntegralDetailActivity::class.java)
        val coupons = detail.findViewById<RecyclerView>(R.id.integral_detail_coupon_recycler)
        tapIn(coupons, 0, R.id.coupon_use)
        // The first coupon costs 1 point, the whole balance shown above.
        assertTrue(TestSupport.texts(dialog()).contains("兑换需要消耗1积分，确认兑换吗？"))
        TestSupport.click(dialog(), "确定")
        val result = TestSupport.open(OperateResultActivity::class.java)
        assertEquals("兑换成功", result.findViewById<TextView>(R.id.result_text).text.toString())
        // The result screen's button leads to the card list, where the exchanged coupon, name 1,
        // now appears.
        result.findViewById<View>(R.id.result_btn_order).performClick()
        val cards = TestSupport.open(MineCardActivity::class.java)
        assertTrue(TestSupport.texts(cards.findViewById(R.id.recyclerView)).contains("name 1"))
        // the points are spent: the same coupon again is refused
        ShadowToast.reset()
        tapIn(coupons, 0, R.id.coupon_use)
        TestSupport.click(dialog(), "确定")
        assertEquals("积分不足", TestSupport.toast())
    }

    @Test
    fun inviteFriends() {
        TestSupport.openHome()
        TestSupport.logIn()
        // nothing in the app links to the invite screen: it is opened by its route
        ARouter.getInstance().build(Constants.PageRouter.Mine_Invite_Code).navigation()
        // Each of the five boxes holds one character of the invite code, in order.
        val invite = TestSupport.open(MineInviteCodeActivity::class.java, 0)
        val boxes = listOf(R.id.invite_one, R.id.invite_two, R.id.invite_three, R.id.invite_four, R.id.invite_five)
        assertEquals(listOf("C", "O", "D", "E", "0"), boxes.map { invite.findViewById<TextView>(it).text.toString() })
        invite.findViewById<View>(R.id.share).performClick()
        TestSupport.idle(300)
        dialog().findViewById<View>(R.id.share_friend).performClick()
        assertEquals("尚未安装微信", TestSupport.toast())
        // a user with no invitation code yet
        ShadowToast.reset()
        // The cached user is taken from the app component's extras and its invite code is blanked,
        // so the next open finds no code.
        val user = ArmsUtils.obtainAppComponentFromContext(invite).extras()[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo
        user.inviteCode = ""
        ARouter.getInstance().build(Constants.PageRouter.Mine_Invite_Code).navigation()
        // With no code, the screen finishes at once and says so in a toast.
        assertTrue(TestSupport.open(MineInviteCodeActivity::class.java, 0).isFinishing)
        assertEquals("没有获取到你的邀请码", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun followsFansAndHistory() {
        TestSupport.openHome()
        TestSupport.logIn()
        // nothing in the app links to these screens: they are opened by their routes
        ARouter.getInstance().build(Constants.PageRouter.Mine_Focus).navigation()
        val follows = TestSupport.open(MineFocusActivity::class.java)
        val list = follows.findViewById<RecyclerView>(R.id.recyclerView)
        // Each followed user's row shows a name, an intro and a state.
        assertEquals(listOf("潮玩店主", "intro 1", "已关注", "收藏家", "intro 2", "已关注"), TestSupport.texts(list))
        // Tapping the second row's state unfollows; index 5 is that row's state text, which
        // becomes 关注.
        tapIn(list, 1, R.id.focus_item_state)
        TestSupport.idle(800)
        assertEquals("关注", TestSupport.texts(list)[5])
        ARouter.getInstance().build(Constants.PageRouter.HistoryBrowse).navigation()
        val history = TestSupport.open(MineHistoryActivity::class.java)
        val browsed = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Each browsed product row shows its name, its price and how many users want it; index 5
        // is the second row's count.
        assertEquals(listOf("无货初音未来 手办", "19.00", "1人想要", "无货高达 RX-78-2", "29.00", "1人想要"), TestSupport.texts(browsed))
        // Tapping the second row's collect view withdraws the want, taking the count from 1 to 0.
        tapIn(browsed, 1, R.id.history_item_coll)
        TestSupport.idle(800)
        assertEquals("0人想要", TestSupport.texts(browsed)[5])
    }

    @Test
    fun pickAnOrderToTransfer() {
        TestSupport.openHome()
        TestSupport.logIn()
        // nothing in the app starts the picker: it is opened by its class
        val pick = Robolectric.buildActivity(TransferPickActivity::class.java).setup().get()
        TestSupport.idle(800)
        val list = pick.findViewById<RecyclerView>(R.id.transfer_pick_recycler)
        // The picker lists the backend's orders, the stored one and a product.
        assertTrue(TestSupport.texts(list).containsAll(listOf("寄存 原神 胡桃", "高达 RX-78-2")))
        // with nothing picked, submitting does nothing
        pick.findViewById<View>(R.id.header_corner).performClick()
        assertFalse(pick.isFinishing)
        // Once the second row is picked, submitting is accepted and the picker closes.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestSupport.idle(300)
        pick.findViewById<View>(R.id.header_corner).performClick()
        // the transfer page the order is handed to has no screen in the app: the picker only closes
        assertTrue(pick.isFinishing)
    }
}
