/*
 * Robolectric tests cover the 魔力 screens: the pit group-buy (BountyMK3Activity), the resale item
 * (BountyMK2Activity), the ranking and its detail and rules, the wish, and the 魔力 store product.
 * Most tests open home and log in first. They reach a screen by tapping a home tab, by route, or
 * by building the activity directly with a KEY_ID extra, then wait with idle for loading before
 * asserting. The two tests that change server records through TestSupport.backend, the ranking
 * edit here and the address list in ProductDetailTest, restore them in finally so later tests see
 * the original data.
 */
package com.dralania.mokeng.module.product

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowToast

/** The 魔力 screens: pit group-buy, resale item, 魔力 ranking, wish, 魔力 store product. */
@RunWith(RobolectricTestRunner::class)
class MoLiTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in at home, on the 拼团 tab, with its first group-buy tapped. */
    private fun openPit(): BountyMK3Activity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // The home tab is found and tapped by its visible label.
        TestSupport.click(main.window.decorView, "拼团")
        TestSupport.idle(1500)
        // Picks the group-buy list out of the TreeFragment that the 拼团 tab shows.
        val list = main.supportFragmentManager.fragments.first { it is com.dralania.mokeng.module.mine.TreeFragment }
                .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // getChildAt(0) is the first attached row, which on a freshly loaded list is the first
        // group-buy.
        list.getChildAt(0).performClick()
        return TestSupport.open(BountyMK3Activity::class.java, 1500)
    }

    @Test
    fun joinAPitGroupBuy() {
        val pit = openPit()
        assertEquals("name 1", pit.findViewById<TextView>(R.id.bounty_name).text.toString())
        pit.findViewById<View>(R.id.bounty_buy).performClick()
        TestSupport.idle(1500)
        val sheet = dialog()
        // The buy sheet shows the same group-buy name as the pit screen, which shows that the
        // sheet got that pit.
        assertEquals("name 1", sheet.findViewById<TextView>(R.id.moli_buy_title).text.toString())
        // the balance deduction is on once the coupon and balance load; it pays it all, confirmed
        sheet.findViewById<View>(R.id.moli_buy_buy).performClick()
        TestSupport.idle(500)
        // The reset comes after the sheet's loading and before the confirm, so toast() can only
        // read the success toast.
        ShadowToast.reset()
        TestSupport.click(dialog(), "确认支付")
        assertEquals("购买成功", TestSupport.toast())
    }

    @Test
    fun aTakenPitIsNotBought() {
        val pit = openPit()
        val pits = pit.findViewById<RecyclerView>(R.id.zs_recycler)
        // Tapping the first pit cell, which the test name treats as taken, must open no
        // MoLiBuyDialog4.
        pits.getChildAt(0).findViewById<View>(R.id.root).performClick()
        TestSupport.idle(800)
        assertTrue(pit.supportFragmentManager.fragments.none { it is com.dralania.mokeng.module.lucky.MoLiBuyDialog4 })
    }

    @Test
    fun viewOrBuyAResaleItem() {
        TestSupport.openHome()
        TestSupport.logIn()
        // another user's item: its detail, then the buy sheet
        val item = Robolectric.buildActivity(BountyMK2Activity::class.java, Intent().putExtra("KEY_ID", "2")).setup().get()
        TestSupport.idle(1000)
        assertTrue(TestSupport.texts(item.window.decorView).containsAll(listOf("name 2", "userName 2", "¥29.00")))
        item.findViewById<View>(R.id.trans_buy).performClick()
        TestSupport.idle(1000)
        assertEquals("name 2", dialog().findViewById<TextView>(R.id.moli_buy_title).text.toString())
    }

    @Test
    fun theOwnerTakesAResaleItemOffTheShelf() {
        TestSupport.openHome()
        TestSupport.logIn()
        // Item 1 belongs to the logged-in user, so the same button reads 编辑 and opens a manage
        // dialog instead of the buy sheet.
        val item = Robolectric.buildActivity(BountyMK2Activity::class.java, Intent().putExtra("KEY_ID", "1")).setup().get()
        TestSupport.idle(1000)
        assertEquals("编辑", item.findViewById<TextView>(R.id.trans_buy).text.toString())
        item.findViewById<View>(R.id.trans_buy).performClick()
        TestSupport.idle(500)
        TestSupport.click(dialog(), item.getString(R.string.off_shelf))
        TestSupport.idle(1000)
        // Taking the item off the shelf finishes its screen.
        assertTrue(item.isFinishing)
    }

    @Test
    fun checkTheMoLiRanking() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        // The ranking is reached by its route string, with main as the navigation context.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/PAGE/rank/moli").navigation(main)
        val rank = TestSupport.open(MoLiRankActivity::class.java, 1500)
        assertEquals("userName 1", rank.findViewById<TextView>(R.id.moli_rank_my_name).text.toString())
        assertEquals("1", rank.findViewById<TextView>(R.id.moli_rank_my_num).text.toString())
        // Tapping the caller's own ranking row opens MoLiRankDetailActivity for that user.
        rank.findViewById<View>(R.id.moli_rank_my_layout).performClick()
        val detail = TestSupport.open(MoLiRankDetailActivity::class.java, 1000)
        assertEquals("userName 1", detail.findViewById<TextView>(R.id.moli_rank_detail_title).text.toString())
    }

    @Test
    fun makeAWish() {
        TestSupport.openHome()
        TestSupport.logIn()
        val wish = Robolectric.buildActivity(BountyWishDialogActivity::class.java, Intent().putExtra("KEY_ID", "1")).setup().get()
        TestSupport.idle(1000)
        val skus = wish.findViewById<RecyclerView>(R.id.wish_recycler_sku)
        // Choosing a SKU arms the button as 提交许愿. Submitting toasts 已许愿 and flips the label to
        // 取消许愿.
        skus.getChildAt(0).performClick()
        assertEquals("提交许愿", wish.findViewById<TextView>(R.id.wish_btn).text.toString())
        ShadowToast.reset()
        wish.findViewById<View>(R.id.wish_btn).performClick()
        assertEquals("已许愿", TestSupport.toast())
        assertEquals("取消许愿", wish.findViewById<TextView>(R.id.wish_btn).text.toString())
        // while the wish stands, the other SKUs stay locked
        skus.getChildAt(skus.childCount - 1).performClick()
        assertEquals("取消许愿", wish.findViewById<TextView>(R.id.wish_btn).text.toString())
    }

    @Test
    fun aWishWithNoTargetCloses() {
        // With no KEY_ID the wish screen finishes during setup.
        val wish = Robolectric.buildActivity(BountyWishDialogActivity::class.java, Intent()).setup().get()
        assertTrue(wish.isFinishing)
    }

    @Test
    fun viewAMoLiStoreProduct() {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "商城")
        TestSupport.idle(1500)
        // The store's fragment view is searched for the product title, so the tap reaches the
        // product row itself.
        val shop = main.supportFragmentManager.fragments.first { it is com.dralania.mokeng.module.lucky.MoLiHomeFragment }.requireView()
        TestSupport.click(shop, "初音未来 手办")
        val product = TestSupport.open(ProductDetailActivity1::class.java, 1000)
        assertEquals("name 1", product.findViewById<TextView>(R.id.product_name).text.toString())
        assertEquals("description 1", product.findViewById<TextView>(R.id.product_intro).text.toString())
        product.findViewById<View>(R.id.detail_btn2).performClick()
        TestSupport.idle(1000)
        // Exactly one MoLiBuyDialog3 must be attached, so detail_btn2 opens the buy dialog once.
        assertEquals(1, product.supportFragmentManager.fragments.count { it is com.dralania.mokeng.module.lucky.MoLiBuyDialog3 })
    }

    /** Logged in at home, with the 魔力 ranking open at its week tab. */
    private fun openRank(): MoLiRankActivity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/PAGE/rank/moli").navigation(main)
        return TestSupport.open(MoLiRankActivity::class.java, 1500)
    }

    /**
     * Shortens the text reads in the ranking tests below.
     */
    private fun TextView.shown() = text.toString()

    @Test
    fun switchTheMoLiRankingTabsAndOpenItsRules() {
        val rank = openRank()
        val myName = rank.findViewById<TextView>(R.id.moli_rank_my_name)
        assertEquals("userName 1", myName.shown())
        // Switching to the total tab changes the caller's entry to userName 2 and shows the total
        // tab's highlight. Switching back to the week restores userName 1.
        rank.findViewById<View>(R.id.moli_rank_list_total).performClick()
        TestSupport.idle(1000)
        assertEquals("userName 2", myName.shown())
        assertEquals(View.VISIBLE, rank.findViewById<View>(R.id.moli_rank_list_total_bg).visibility)
        rank.findViewById<View>(R.id.moli_rank_list_week).performClick()
        TestSupport.idle(1000)
        assertEquals("userName 1", myName.shown())
        rank.findViewById<View>(R.id.moli_rank_prize_rule).performClick()
        assertTrue(!TestSupport.open(MoLiRankPrizeActivity::class.java).isFinishing)
    }

    @Test
    fun fewerThanThreeRankedUsersLeaveTheOtherTopSlotsEmpty() {
        // Snapshots of each MoLiRank record are kept so that finally can put them back.
        val kept = mutableListOf<Map<String, Any>>()
        TestSupport.backend {
            val ranks = it["MoLiRank"]!!
            val user = it["MoLiRankInfo"]!![0]
            // Each copy is shallow. That is enough because the edits below replace the myRank and
            // list values and do not change the objects inside them.
            kept.addAll(ranks.map { r -> LinkedHashMap(r) })
            // Builds a copy of the first MoLiRankInfo user with the given name and rankNum, so
            // each entry differs only in those two fields.
            fun info(n: Int, rankNum: Long) = LinkedHashMap(user).apply { put("userName", "userName $n"); put("rankNum", rankNum) }
            // the week: one ranked user, and the caller unranked; the total: three ranked users
            ranks[0]["myRank"] = info(9, 0)
            ranks[0]["list"] = listOf(info(1, 1))
            ranks[1]["list"] = listOf(info(1, 1), info(2, 2), info(3, 3))
        }
        try {
            val rank = openRank()
            val top = listOf(R.id.moli_rank_top_one_name, R.id.moli_rank_top_two_name, R.id.moli_rank_top_three_name)
                    .map { rank.findViewById<TextView>(it) }
            assertEquals("-", rank.findViewById<TextView>(R.id.moli_rank_my_num).shown())
            // With one ranked user in the week, the second and third top slots show empty text.
            assertEquals(listOf("userName 1", "", ""), top.map { it.shown() })
            rank.findViewById<View>(R.id.moli_rank_list_total).performClick()
            TestSupport.idle(1000)
            assertEquals(listOf("userName 1", "userName 2", "userName 3"), top.map { it.shown() })
            // back on the week, the empty slots no longer show the total's users
            rank.findViewById<View>(R.id.moli_rank_list_week).performClick()
            TestSupport.idle(1000)
            // Returning to the week must clear the slots that the total filled, because the same
            // three TextViews serve both tabs.
            assertEquals(listOf("userName 1", "", ""), top.map { it.shown() })
        } finally {
            // The restore clears each record and refills it in place, so the backend keeps the
            // same map objects with their original contents.
            TestSupport.backend { it["MoLiRank"]!!.forEachIndexed { i, r -> r.clear(); r.putAll(kept[i]) } }
        }
    }

    @Test
    fun seeAPitGroupBuysRecords() {
        val pit = openPit()
        pit.findViewById<View>(R.id.bounty_record).performClick()
        val records = TestSupport.open(BountyMK3RecordActivity::class.java, 1000)
        // The records screen lists its title, both group-buys, the buyer and the SKU text from the
        // server data.
        assertTrue(TestSupport.texts(records.window.decorView)
                .containsAll(listOf("拼团记录", "name 1", "userName 1", "skuProperties 1", "name 2")))
    }
}
