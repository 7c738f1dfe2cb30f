package com.dralania.mokeng.module.newversion

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.newversion.fragment.BuyDemandFragment
import com.dralania.mokeng.module.newversion.fragment.TransSecondHandFragment
import com.dralania.mokeng.module.trading.TradingHomeFragment
import com.dralania.mokeng.widget.EmptyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import razerdp.basepopup.BasePopupWindow

/**
 * Browsing the trading market: transfers, second-hand listings and buy demands, by type, sorted and filtered.
 * No screen of the app shows the market's home, so the test hosts it, as a tab of home would.
 */
@RunWith(RobolectricTestRunner::class)
class TradingTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** The app started, the market's home shown in a screen of its own. */
    private fun openMarket(): TradingHomeFragment {
        TestSupport.openHome()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val market = TradingHomeFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, market).commitNow()
        TestSupport.idle(1000)
        return market
    }

    /** Shows tab [index] of the market, as a tap on its title does; returns its page. */
    private fun tab(market: TradingHomeFragment, index: Int): Fragment {
        market.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = index
        TestSupport.idle(800)
        return market.childFragmentManager.fragments[index]
    }

    private fun feed(page: Fragment) = TestSupport.texts(page.requireView().findViewById(R.id.recyclerView))

    /** Taps the entry [label] of the page's sort popup. */
    private fun sort(page: Fragment, label: String) {
        page.requireView().findViewById<View>(R.id.proto_list_sort_layout).performClick()
        TestSupport.idle(300)
        val popup = page.javaClass.declaredMethods.first { it.name.startsWith("getMPopupSort") }.invoke(page) as BasePopupWindow
        var item = TestSupport.find(popup.contentView) { it is TextView && it.text.toString() == label }!!
        while (!item.isClickable) item = item.parent as View
        item.performClick()
        TestSupport.idle(800)
    }

    @Test
    fun browseTheTradingMarket() {
        val market = openMarket()
        // transfers, dearest first
        val transfers = tab(market, 0) as TransSecondHandFragment
        assertTrue(feed(transfers).containsAll(listOf("初音未来 手办", "高达 RX-78-2")))
        val dearest = transfers.getString(R.string.price_from_high_to_low)
        sort(transfers, dearest)
        assertEquals(dearest, transfers.requireView().findViewById<TextView>(R.id.proto_list_sort_text).text.toString())
        assertTrue(feed(transfers).indexOf("高达 RX-78-2") < feed(transfers).indexOf("初音未来 手办"))
        // a type chosen, then dropped again
        val statue = transfers.requireView().findViewById<TextView>(R.id.condition_type_dx)
        statue.performClick()
        assertTrue(statue.isSelected)
        statue.performClick()
        TestSupport.idle(800)
        assertFalse(statue.isSelected)
        assertTrue(feed(transfers).containsAll(listOf("初音未来 手办", "高达 RX-78-2")))
        // second-hand listings and buy demands
        assertTrue(feed(tab(market, 1)).containsAll(listOf("初音未来 手办", "高达 RX-78-2")))
        val demands = tab(market, 2) as BuyDemandFragment
        assertTrue(feed(demands).containsAll(listOf("name 1", "name 2")))
    }

    @Test
    fun browseTheTradingMarketWithNothingFound() {
        val market = openMarket()
        val secondHand = tab(market, 1)
        // from 1000 up: nothing, and the empty view says so
        secondHand.requireView().findViewById<View>(R.id.proto_list_condition_layout).performClick()
        TestSupport.idle(800)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewById<EditText>(R.id.filter_price_edit_low).setText("1000")
        sheet.findViewById<View>(R.id.main_condition_submit).performClick()
        TestSupport.idle(800)
        assertTrue(feed(secondHand).none { it == "初音未来 手办" || it == "高达 RX-78-2" })
        assertTrue(TestSupport.find(secondHand.requireView()) { it is EmptyView && it.isShown } != null)
        assertTrue(transfersShown(market))
    }

    /** The transfer tab, filtered by another tab's sheet, still lists everything. */
    private fun transfersShown(market: TradingHomeFragment) =
        feed(market.childFragmentManager.fragments[0]).containsAll(listOf("初音未来 手办", "高达 RX-78-2"))
}
