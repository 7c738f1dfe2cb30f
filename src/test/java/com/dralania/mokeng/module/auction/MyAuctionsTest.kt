package com.dralania.mokeng.module.auction

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.newversion.OperateOrderActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Browsing auctions (besides reminders), my auctions, and starting an auction. */
@RunWith(RobolectricTestRunner::class)
class MyAuctionsTest {

    /**
     * All tests in this class share one backend, so their writes stay for later tests in the
     * class, such as an unlisted auction, a shipment or a new auction.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Before each test this resets the click guards and the event bus and points ARouter at the
     * new Application. Routes are registered only on the first call.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Taps the view under [root] showing [label], shown or not (a popup's list, a page of a pager). */
    private fun tap(root: View, label: String) =
        TestSupport.find(root) { it is TextView && it.text.toString() == label }!!.performClick()

    /** The list row under [root] that shows [name]. */
    private fun row(root: View, name: String): View {
        // find ignores visibility, so the row may sit in a pager page that isn't shown. The !!
        // fails the test when no TextView has that text.
        var v = TestSupport.find(root) { it is TextView && it.text.toString() == name }!!
        // Climbs from the matched TextView to the RecyclerView's direct child, which is the item
        // view the adapter binds. A click on that view reaches the row's item listener.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Signed in, from a banner (code 9) to the auction list. */
    private fun openList(): AuctionListActivity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // Code 9 is passed an empty id, unlike code 8, which takes the auction's id.
        PageUtils.jumpRouter(main, 9, "")
        return TestSupport.open(AuctionListActivity::class.java)
    }

    /** The list's "more" on the joined strip: my auctions. */
    private fun openMyAuctions(): AuctionMyActivity {
        openList().findViewById<View>(R.id.auction_list_join_more).performClick()
        return TestSupport.open(AuctionMyActivity::class.java)
    }

    /** Shows tab [inner] of my auctions as a bidder (outer 0) or as the seller (outer 1), as a swipe does. */
    private fun showTab(my: AuctionMyActivity, outer: Int, inner: Int) {
        // The outer pager is set first, and the wait lets the chosen side's fragment get added
        // before it is looked up.
        my.findViewById<ViewPager>(R.id.viewpager).currentItem = outer
        TestSupport.idle(300)
        // first throws if no fragment of that type has been added yet. That is why this lookup
        // comes after the idle.
        val side = my.supportFragmentManager.fragments.first { if (outer == 0) it is AuctionMyBuyFragment else it is AuctionMySellFragment }
        // The inner pager has the same id as the outer one. An activity-level findViewById would
        // return the outer pager, because it matches before its children, so the search starts
        // from the fragment's view.
        side.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = inner
        TestSupport.idle(800)
    }

    /**
     * Returns the texts in layout order, so comparing indexes checks the sort order. The list is
     * read again at each call, so it reflects any refresh.
     */
    private fun feed(list: AuctionListActivity) = TestSupport.texts(list.findViewById(R.id.recyclerView))

    @Test
    fun browseAuctions() {
        val list = openList()
        assertTrue(feed(list).containsAll(listOf("name 1", "name 2")))
        // Under the default order, "name 1" comes before "name 2".
        assertTrue(feed(list).indexOf("name 1") < feed(list).indexOf("name 2"))
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.banner_layout).visibility)
        // the joined strip: the auctions the user bids in
        assertEquals(3, list.findViewById<RecyclerView>(R.id.auction_list_join_recycler).adapter!!.itemCount)
        assertTrue(TestSupport.texts(list.findViewById(R.id.three)).contains("竞拍中 初音未来"))
        // sort by price, dearest first
        list.findViewById<View>(R.id.proto_list_filter_layout).performClick()
        // The sort options live in a popup whose content is outside the activity's view tree, so
        // the search starts from mPopupFromTop's content view.
        tap(list.mPopupFromTop.contentView, list.getString(R.string.price_from_high_to_low))
        TestSupport.idle(800)
        assertEquals(list.getString(R.string.price_from_high_to_low), list.findViewById<TextView>(R.id.proto_list_filter_text).text.toString())
        // Sorting by price, dearest first, reverses the default order: "name 2" now comes first.
        assertTrue(feed(list).indexOf("name 2") < feed(list).indexOf("name 1"))
    }

    @Test
    fun browseAuctionsRecordsAndShare() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        PageUtils.jumpRouter(main, 8, "1")
        val auction = TestSupport.open(AuctionActivity::class.java)
        // five bids shown, the rest behind "all"
        assertEquals(5, auction.findViewById<RecyclerView>(R.id.auction_record_recycler).adapter!!.itemCount)
        auction.findViewById<View>(R.id.product_reply_all).performClick()
        val records = TestSupport.open(AuctionRecordActivity::class.java)
        // The records page lists every bid: six here, one more than the five shown on the auction
        // page.
        assertEquals(6, records.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertTrue(TestSupport.texts(records.window.decorView).contains("userName 1"))
        // When signed in, share adds a fragment tagged "Share" and starts no activity.
        auction.findViewById<View>(R.id.header_right).performClick()
        TestSupport.idle(300)
        assertNotNull(auction.supportFragmentManager.findFragmentByTag("Share"))
    }

    @Test
    fun sharingAnAuctionNeedsLogIn() {
        val main = TestSupport.openHome()
        // Unlike the test above, no logIn comes before the jump, so the share tap leads to the
        // login screen.
        PageUtils.jumpRouter(main, 8, "1")
        val auction = TestSupport.open(AuctionActivity::class.java)
        auction.findViewById<View>(R.id.header_right).performClick()
        assertTrue(TestSupport.nextStarted()!!.component!!.className.contains("Login"))
    }

    @Test
    fun browseAuctionsTheOwnerUnlists() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // In auction 3 the bottom bar shows the unlist text and the reminder is hidden, as it is
        // for the signed-in user's own auction.
        PageUtils.jumpRouter(main, 8, "3")
        val auction = TestSupport.open(AuctionActivity::class.java)
        assertEquals(auction.getString(R.string.off_shelf), auction.findViewById<TextView>(R.id.auction_detail_bottom_frist_text).text.toString())
        assertEquals(View.GONE, auction.findViewById<View>(R.id.auction_detail_remind).visibility)
        // Unlisting asks for confirmation first, then reports by toast and finishes the auction
        // screen.
        auction.findViewById<View>(R.id.auction_detail_bottom).performClick()
        TestSupport.click(dialog(), "确定")
        TestSupport.idle(800)
        assertEquals(auction.getString(R.string.off_shelf_success), ShadowToast.getTextOfLatestToast())
        assertTrue(auction.isFinishing)
    }

    @Test
    fun browseAuctionSubjects() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // a push or chat link (action 27) to a special that has not started
        PageUtils.actionJump(main, 27, "2")
        val subject = TestSupport.open(AuctionSubjectActivity::class.java)
        assertEquals("手办专场", subject.findViewById<TextView>(R.id.header_title).text.toString())
        assertTrue(TestSupport.texts(subject.window.decorView).containsAll(listOf("手办专场介绍", "name 1", "name 2")))
        val remind = subject.findViewById<TextView>(R.id.auction_subject_state_text2)
        assertEquals(subject.getString(R.string.set_reminder), remind.text.toString())
        // Each tap flips both the state and the label. Setting is confirmed in a dialog,
        // cancelling by toast, and the label goes back to set_reminder.
        remind.performClick()
        TestSupport.idle(800)
        assertTrue(TestSupport.texts(dialog()).contains(subject.getString(R.string.remind_setting_success)))
        assertEquals(subject.getString(R.string.already_set_reminder), remind.text.toString())
        remind.performClick()
        TestSupport.idle(800)
        assertEquals(subject.getString(R.string.cancel_remind_setting_success), ShadowToast.getTextOfLatestToast())
        assertEquals(subject.getString(R.string.set_reminder), remind.text.toString())
    }

    @Test
    fun myAuctionsPayForAWonAuction() {
        val my = openMyAuctions()
        // an auction the user bids in is running: my auctions open on "bidding"
        assertEquals(0, my.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val bids = my.supportFragmentManager.fragments.filterIsInstance<AuctionMyBuyFragment>().first()
        // The inner pager is read from the fragment's view, for the reason given in showTab.
        assertEquals(1, bids.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
        showTab(my, 0, 3)
        // The whole row is tapped here, not a button inside it, and that opens the wait-pay page.
        row(my.window.decorView, "已拍下 高达").performClick()
        val waitPay = TestSupport.open(AuctionWaitPayActivity::class.java)
        assertEquals("已拍下 高达", waitPay.findViewById<TextView>(R.id.proto_order_name).text.toString())
        assertEquals("¥129.0", waitPay.findViewById<TextView>(R.id.proto_order_price).text.toString())
        val pay = waitPay.findViewById<TextView>(R.id.product_win_button)
        // Only the part before "(" is compared. Passing the text as the assertion message prints
        // the actual label if the check fails.
        assertTrue(pay.text.toString(), pay.text.startsWith(waitPay.getString(R.string.pay_now) + " ("))
        pay.performClick()
        // The order screen shows the same name and ¥129.0 price as the wait-pay page.
        val order = TestSupport.open(OperateOrderActivity::class.java)
        assertEquals("已拍下 高达", order.findViewById<TextView>(R.id.proto_order_name).text.toString())
        assertEquals("¥129.0", order.findViewById<TextView>(R.id.proto_order_price).text.toString())
    }

    @Test
    fun myAuctionsShipAsSeller() {
        val my = openMyAuctions()
        showTab(my, 1, 3)
        // On the seller side the ship action is the button inside the row, not the row itself.
        row(my.window.decorView, "待发货 初音未来").findViewById<View>(R.id.auction_my_btn_bidding).performClick()
        val seller = TestSupport.open(AuctionSellerUIActivity::class.java)
        assertEquals("待发货 初音未来", seller.findViewById<TextView>(R.id.proto_order_name).text.toString())
        seller.findViewById<View>(R.id.product_win_button).performClick()
        TestSupport.idle(300)
        // The first submit, with empty fields, is refused by toast. The same dialog is then filled
        // in and submitted again.
        dialog().findViewById<View>(R.id.express_add_submit).performClick()
        assertEquals(seller.getString(R.string.fill_in_courier_company), ShadowToast.getTextOfLatestToast())
        dialog().findViewById<EditText>(R.id.express_add_company).setText("顺丰速运")
        dialog().findViewById<EditText>(R.id.express_add_number).setText("SF0001")
        dialog().findViewById<View>(R.id.express_add_submit).performClick()
        TestSupport.idle(800)
        assertEquals(seller.getString(R.string.delivery_success), ShadowToast.getTextOfLatestToast())
        // After shipping, the seller page starts the sell-side order detail and finishes itself.
        assertTrue(TestSupport.nextStarted()!!.component!!.className.endsWith("OrderDetailSellActivity"))
        assertTrue(seller.isFinishing)
    }

    @Test
    fun myAuctionsSeeBonds() {
        val my = openMyAuctions()
        // outbid: the bidder's bond is being returned
        showTab(my, 0, 2)
        // The bidder's bond opens AuctionBondActivity. The seller's bond, below, opens
        // AuctionBond2Activity.
        row(my.window.decorView, "出局 绫波丽").findViewById<View>(R.id.auction_my_btn_bond).performClick()
        val bond = TestSupport.open(AuctionBondActivity::class.java)
        assertTrue(TestSupport.texts(bond.window.decorView).containsAll(listOf("出局 绫波丽", "您竞价出局", "保证金释放中")))
        // sold: the seller's bond is back
        showTab(my, 1, 4)
        row(my.window.decorView, "已成交 高达").findViewById<View>(R.id.auction_my_btn_bond).performClick()
        val bond2 = TestSupport.open(AuctionBond2Activity::class.java)
        assertTrue(TestSupport.texts(bond2.window.decorView).containsAll(listOf("已成交 高达", "商品已成交", "保证金释放成功")))
    }

    /** Signed in, the seller's first step of a new auction, as the market's "publish an auction" opens it. */
    private fun openStepOne(): AuctionNewStepOneActivity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // The page is reached by its route path, which resolves under Robolectric only because
        // registerRoutes registered the generated route roots.
        ARouter.getInstance().build("/PAGE/auction/new1").navigation(main)
        return TestSupport.open(AuctionNewStepOneActivity::class.java)
    }

    /** Picks one photo in the picker StepOne opened. */
    private fun pickPhoto(step: AuctionNewStepOneActivity) {
        // The media button opens the picker. The wait lets it set the static listener that the
        // next lines call.
        step.findViewById<View>(R.id.interaction_new_btn_media).performClick()
        TestSupport.idle(300)
        val picked = java.io.File.createTempFile("auction", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Instead of driving the picker's UI, this passes one LocalMedia for a three-byte temp
        // file marked image/png to the listener, as if a photo had been picked.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = picked.path
            mimeType = "image/png"
        }))
        TestSupport.idle(300)
    }

    /** StepOne filled in with [name] and a photo, on to StepTwo. */
    private fun openStepTwo(name: String): AuctionNewStepTwoActivity {
        val one = openStepOne()
        one.findViewById<EditText>(R.id.auction_new_product_name).setText(name)
        pickPhoto(one)
        // header_corner is the next button. It is enabled only once both a name and a photo are
        // set, as startAnAuctionNeedsNamePhotoAndPrices checks.
        one.findViewById<View>(R.id.header_corner).performClick()
        return TestSupport.open(AuctionNewStepTwoActivity::class.java)
    }

    @Test
    fun startAnAuction() {
        val two = openStepTwo("新拍品 绫波丽")
        two.findViewById<EditText>(R.id.auction_new_start_price).setText("100")
        two.findViewById<EditText>(R.id.auction_new_incr_price).setText("10")
        // Clearing the toasts means the toast checked below can only come from this submit.
        ShadowToast.reset()
        two.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(1500)
        // created; the seller's bond is paid from the balance
        assertTrue(TestSupport.texts(dialog()).contains("text1 1"))
        dialog().findViewById<View>(R.id.proto_reserve_dialog_button).performClick()
        TestSupport.click(dialog(), "确认支付")
        TestSupport.idle(800)
        assertEquals(two.getString(R.string.submitted_review_success), ShadowToast.getTextOfLatestToast())
        // After the submission goes to review, step two finishes and the new auction opens with
        // the entered name and the unlist action.
        assertTrue(two.isFinishing)
        val auction = TestSupport.open(AuctionActivity::class.java)
        assertEquals("新拍品 绫波丽", auction.findViewById<TextView>(R.id.product_name).text.toString())
        assertEquals(auction.getString(R.string.off_shelf), auction.findViewById<TextView>(R.id.auction_detail_bottom_frist_text).text.toString())
    }

    @Test
    fun startAnAuctionNeedsNamePhotoAndPrices() {
        val one = openStepOne()
        val next = one.findViewById<View>(R.id.header_corner)
        assertFalse(next.isEnabled)
        one.findViewById<EditText>(R.id.auction_new_product_name).setText("拍品")
        assertFalse(next.isEnabled)
        pickPhoto(one)
        assertTrue(next.isEnabled)
        next.performClick()
        val two = TestSupport.open(AuctionNewStepTwoActivity::class.java)
        val submit = two.findViewById<View>(R.id.header_corner)
        val incr = two.findViewById<EditText>(R.id.auction_new_incr_price)
        two.findViewById<EditText>(R.id.auction_new_start_price).setText("100")
        assertFalse(submit.isEnabled)
        // a leading 0 in the increment clears it
        incr.setText("05")
        // The leading zero makes the field clear itself, and submit stays disabled while the
        // increment is empty.
        assertEquals("", incr.text.toString())
        assertFalse(submit.isEnabled)
        incr.setText("5")
        assertTrue(submit.isEnabled)
    }

    @Test
    fun startAnAuctionAsksToBindThePayoutAccount() {
        val two = openStepTwo("拍品")
        two.findViewById<EditText>(R.id.auction_new_start_price).setText("100")
        two.findViewById<EditText>(R.id.auction_new_incr_price).setText("10")
        // paid out to WeChat, which has no bound account
        two.findViewById<View>(R.id.sell_fast_pay_wechat_checkbox_layout).performClick()
        two.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(800)
        // Even with WeChat chosen, the binding prompt is a fragment tagged "Band_Ali". Its title
        // is formatted with the WeChat name string.
        assertNotNull(two.supportFragmentManager.findFragmentByTag("Band_Ali"))
        assertTrue(TestSupport.texts(dialog()).contains(two.getString(R.string.band_title, two.getString(R.string.wexin))))
    }
}
