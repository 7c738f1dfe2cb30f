/*
 * Covers the diamond screens: the diamond count and its list, converting diamonds into alliance
 * points, buying and using backpack props, and buying in the museum store at 19 diamonds each. It
 * also covers the diamond recharge that too few diamonds lead to. Every test goes through start,
 * which logs in on a fresh home screen, runs the navigation it is given and opens the screen of
 * the class asked for. item and openMuseumProduct read views through the backpack's fragments, so
 * a page's fragment and its rows must exist before they are read.
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.data.entity.RechargeAmount
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.main.MuseumStoreBuyActivity
import com.dralania.mokeng.module.mine.fragment.BackpackHomeFragment
import com.dralania.mokeng.module.mine.fragment.BackpackModelFragment
import com.dralania.mokeng.module.mine.fragment.BackpackPropFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Diamonds: see diamonds and trees, convert to alliance points, the backpack, the museum store, diamond recharge. */
@RunWith(RobolectricTestRunner::class)
class DiamondsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in at home; the screen opened as [start] navigates there. */
    private fun <T : Activity> start(screen: Class<T>, start: (Activity) -> Unit): T {
        // The navigation lambda gets the home activity, so it can open a route from it or tap a
        // tab and a tile on it.
        val main = TestSupport.openHome()
        TestSupport.logIn()
        start(main)
        return TestSupport.open(screen)
    }

    @Test
    fun seeDiamondsAndTrees() {
        val diamonds = start(MineDiamondActivity::class.java) {
            TestSupport.click(it.window.decorView, "我的")
            TestSupport.idle(500)
            it.findViewById<View>(R.id.mine_diamond).performClick()
        }
        assertTrue(diamonds.findViewById<TextView>(R.id.diamond_count).text.toString().toDouble() > 0)
        assertTrue(diamonds.findViewById<RecyclerView>(R.id.diamond_recycler).adapter!!.itemCount >= 2)
    }

    @Test
    fun convertDiamondsToAlliancePoints() {
        // Route 31 with an empty argument opens the conversion screen.
        val score = start(Diamond2ScoreActivity::class.java) { PageUtils.jumpRouter(it, 31, "") }
        score.findViewById<EditText>(R.id.withdrawal_edit).setText("25")
        score.findViewById<View>(R.id.withdrawal_submit).performClick()
        // Conversion goes in steps of 10: typing 25 converts 20 diamonds into 2 points, and the
        // remaining 5 are left out.
        assertTrue(TestSupport.texts(dialog()).any { it.startsWith("使用20钻石兑换成2联盟积分") })
        TestSupport.click(dialog(), "确认转换")
        TestSupport.idle(800)
        assertEquals("转换成功", ShadowToast.getTextOfLatestToast())
        assertTrue(score.isFinishing)
    }

    @Test
    fun aConversionBelowTheRateOrOverTheBalanceIsRefused() {
        val score = start(Diamond2ScoreActivity::class.java) { PageUtils.jumpRouter(it, 31, "") }
        score.findViewById<View>(R.id.withdrawal_submit).performClick()
        assertEquals("请输入正确的数额", ShadowToast.getTextOfLatestToast())
        // 5 is below the one-step minimum of 10.
        score.findViewById<EditText>(R.id.withdrawal_edit).setText("5")
        score.findViewById<View>(R.id.withdrawal_submit).performClick()
        assertEquals("请输入10以上的数字", ShadowToast.getTextOfLatestToast())
        // 900 is a valid amount but more than the diamonds held, so the balance check refuses it.
        score.findViewById<EditText>(R.id.withdrawal_edit).setText("900")
        score.findViewById<View>(R.id.withdrawal_submit).performClick()
        assertEquals("转换的钻石超过剩余钻石", ShadowToast.getTextOfLatestToast())
    }

    /** The item [position] of the list [id] on the backpack's page [page]. */
    private fun item(backpack: BackpackActivity, page: Class<*>, id: Int, position: Int): View {
        // first throws if that page's fragment has not been added yet.
        val fragment = backpack.supportFragmentManager.fragments.first { page.isInstance(it) }
        // Only rows that are laid out have a view holder; the !! fails for any other position.
        return fragment.requireView().findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun useMyBackpack() {
        val backpack = start(BackpackActivity::class.java) { ARouter.getInstance().build("/PAGE/mine/backpack").navigation() }
        TestSupport.idle(800)
        // buy one more of the first prop on the props page: my props list it twice
        item(backpack, BackpackPropFragment::class.java, R.id.recyclerView, 0).findViewById<View>(R.id.backpack_item_prop_price).performClick()
        // Confirming buys one more, and the home page's first row then counts 2, so it held 1
        // before.
        TestSupport.click(dialog(), "确认购买")
        TestSupport.idle(800)
        assertEquals(backpack.getString(R.string.buy_success), ShadowToast.getTextOfLatestToast())
        val mine = item(backpack, BackpackHomeFragment::class.java, R.id.recyclerView0, 0)
        assertEquals("2", mine.findViewById<TextView>(R.id.backpack_item_home_count).text.toString())
        // Using one takes the count from 2 back to 1.
        mine.findViewById<View>(R.id.backpack_item_home_use).performClick()
        TestSupport.click(dialog(), "确定")
        TestSupport.idle(800)
        assertEquals(backpack.getString(R.string.used), ShadowToast.getTextOfLatestToast())
        val again = item(backpack, BackpackHomeFragment::class.java, R.id.recyclerView0, 0)
        assertEquals("1", again.findViewById<TextView>(R.id.backpack_item_home_count).text.toString())
    }

    /** The backpack's showcase tab, as the museum link of the web page opens it, and its first product. */
    private fun openMuseumProduct(): MuseumStoreBuyActivity {
        // KEY_POSITION 2 opens the backpack on its third tab, the showcase, whose first item leads
        // to the museum store.
        val backpack = start(BackpackActivity::class.java) {
            ARouter.getInstance().build("/PAGE/mine/backpack").withInt("KEY_POSITION", 2).navigation()
        }
        TestSupport.idle(800)
        val showcase = backpack.supportFragmentManager.fragments.first { it is BackpackModelFragment }
        val list = showcase.requireView().findViewById<RecyclerView>(R.id.recyclerView0)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return TestSupport.open(MuseumStoreBuyActivity::class.java)
    }

    private fun buy(product: MuseumStoreBuyActivity) {
        // The submit button asks for confirmation before buying.
        product.findViewById<View>(R.id.bounty_order_submit).performClick()
        TestSupport.click(dialog(), "确认购买")
        TestSupport.idle(800)
    }

    @Test
    fun buyInTheMuseumStore() {
        val product = openMuseumProduct()
        // The count starts at its minimum, so subtracting is refused with a toast.
        product.findViewById<View>(R.id.proto_order_count_subtract).performClick()
        assertEquals(product.getString(R.string.could_not_be_less), ShadowToast.getTextOfLatestToast())
        product.findViewById<View>(R.id.proto_order_count_add).performClick()
        // One tap up makes the count 2: 2 × 19 = 38.
        assertEquals("38", product.findViewById<TextView>(R.id.bounty_order_price2).text.toString())
        // a count typed in
        product.findViewById<View>(R.id.proto_order_count).performClick()
        dialog().findViewById<EditText>(R.id.edit_content).setText("3")
        dialog().findViewById<View>(R.id.btn_pos).performClick()
        // A typed count of 3 gives 3 × 19 = 57, so typed and tapped counts are priced the same
        // way.
        assertEquals("57", product.findViewById<TextView>(R.id.bounty_order_price2).text.toString())
        buy(product)
        assertEquals(product.getString(R.string.buy_success), ShadowToast.getTextOfLatestToast())
        assertTrue(product.isFinishing)
    }

    @Test
    fun tooFewDiamondsLeadToDiamondRecharge() {
        val product = openMuseumProduct()
        // 29 taps from 1 make a count of 30, which is 30 × 19 = 570 diamonds and more than the
        // account can cover.
        for (i in 1 until 30) product.findViewById<View>(R.id.proto_order_count_add).performClick()
        buy(product)
        assertTrue(TestSupport.texts(dialog()).contains(product.getString(R.string.insufficient_diamond)))
        TestSupport.click(dialog(), "确定")
        // Confirming the shortage dialog starts the diamond recharge screen. The controller is
        // kept so the screen can be paused and resumed later.
        val controller = TestSupport.start(DiamondRechargeActivity::class.java)
        val recharge = controller.get()
        val amounts = recharge.findViewById<RecyclerView>(R.id.recharge_recycler)
        // The amount at position 1 is picked, and the backend later removes it.
        amounts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        recharge.findViewById<View>(R.id.recharge_recharge).performClick()
        TestSupport.idle(300)
        dialog().findViewById<View>(R.id.order_pay_ali_layout).performClick()
        // Cleared right before paying, so the toast read is the payment's answer.
        ShadowToast.reset()
        dialog().findViewById<View>(R.id.product_pay_sure).performClick()
        TestSupport.toast()
        assertEquals(recharge.getString(R.string.ali_pay_failed), ShadowToast.getTextOfLatestToast())
        // back on the screen, a shorter amount list still shows with an amount chosen
        TestSupport.backend { (it.getValue("RechargeAmount") as MutableList).removeIf { a -> a["id"] != "1" } }
        // Pausing and resuming makes the screen load its amounts again, now only one. The picked
        // amount is gone, yet the single amount left is shown checked.
        controller.pause().resume()
        TestSupport.idle(800)
        val shown = (amounts.adapter as BaseQuickAdapter<*, *>).data
        assertEquals(1, shown.size)
        assertTrue((shown[0] as RechargeAmount).check)
    }
}
