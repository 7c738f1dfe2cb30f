/*
 * Drives the blind-box screens end to end under Robolectric against the test server, checking
 * texts, toasts and tagged dialogs. openCabinet reaches the first BlindBoxCabinetFragment inside
 * Home's BackPackFragment. From there each cabinet button opens a deal page, where
 * selectAndConfirm picks one row or everything, confirms, and returns the recovery tips dialog's
 * root for the test to read and tap. The buying tests open box 1's detail through the router and
 * get the reserve dialog by its tag. They then set the agreement switch and the balance checkbox,
 * and these choose which confirmation or pay path comes next.
 */
package com.dralania.mokeng.module.blindbox

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ch.ielse.view.SwitchView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.lucky.BackPackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Consigning cabinet items or exchanging them for diamonds (from the 背包 tab), and buying blind boxes
 * (the blind-box detail, its reservation and the boxes drawn).
 */
@RunWith(RobolectricTestRunner::class)
class BlindBoxTest {

    /**
     * JUnit runs this once for the class, before any test, so every test here shares one server;
     * setUp registers the routes again before each single test.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Home's 背包 tab, logged in: its first cabinet page. */
    private fun openCabinet(): Fragment {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "背包")
        TestSupport.idle(1000)
        // The cabinet pages are children of BackPackFragment, not of the activity, so two fragment
        // managers are walked; first throws if Home holds no BackPackFragment, and [0] throws if
        // it has no cabinet page yet.
        return main.supportFragmentManager.fragments.first { it is BackPackFragment }
            .childFragmentManager.fragments.filterIsInstance<BlindBoxCabinetFragment>()[0]
    }

    private fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    /**
     * Only fragments that have a view are counted, so fragments without one don't shift [index]; 0
     * is the first such fragment.
     */
    private fun FragmentActivity.page(index: Int = 0): Fragment = supportFragmentManager.fragments.filter { it.view != null }[index]

    /** Taps the row of [page] that shows [name], selects all when null, then confirms and opens the tips. */
    private fun selectAndConfirm(page: Fragment, name: String?): View {
        val root = page.requireView()
        // With null the select-all control is tapped. Otherwise only the RecyclerView's attached
        // children are searched, and first throws if none of them shows [name].
        if (name == null) root.findViewById<View>(R.id.blindbox_deal_all).performClick()
        else {
            val list = root.findViewById<RecyclerView>(R.id.blindbox_deal_recycler)
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { TestSupport.texts(it).contains(name) }
            row.performClick()
        }
        TestSupport.idle(300)
        root.findViewById<View>(R.id.blindbox_deal_btn).performClick()
        TestSupport.idle(500)
        // The tips dialog is a child fragment of the page, not of the activity; the cast throws if
        // no fragment holds the tag, which is why confirmingNothingSelectedOpensNoTips checks the
        // tag itself for null.
        val tips = page.childFragmentManager.findFragmentByTag("Dialog_BlindBox_Recovery_Tips") as DialogFragment
        // The dialog window's root is returned so callers can search its texts and tap its
        // buttons.
        return tips.requireDialog().window!!.decorView
    }

    @Test
    fun consignOrExchangeCabinetItems() {
        val cabinet = openCabinet()
        // consigned: item 1 for its 19 into the balance
        cabinet.tap(R.id.blindbox_cabinet_recovery)
        val deal = TestSupport.open(BlindBoxMoLiDealActivity::class.java)
        val dealPage = deal.page()
        val tips = selectAndConfirm(dealPage, "skuProperties 1")
        // Item 1 alone gives 1 piece for 19 diamonds, and both the page summary and the tips show
        // these numbers.
        assertTrue(TestSupport.texts(dealPage.requireView()).contains("已选1件共计 19钻石"))
        assertTrue(TestSupport.texts(tips).containsAll(listOf("1", "19钻石", "确认寄售")))
        // Toasts shown so far are cleared, so the toast read next is the one this confirmation
        // shows.
        ShadowToast.reset()
        TestSupport.click(tips, "确认寄售")
        assertEquals("寄售成功", TestSupport.toast())
        TestSupport.idle(800)
        // The consigned row leaves the page, and the diamond page opened next lists skuProperties
        // 2 only.
        assertFalse(TestSupport.texts(dealPage.requireView()).contains("skuProperties 1"))

        // exchanged: what is left (item 2) for its 2 diamonds
        cabinet.tap(R.id.blindbox_cabinet_diamond)
        val diamond = TestSupport.open(BlindBoxMoLiDiamondActivity::class.java)
        val diamondPage = diamond.page()
        assertEquals(listOf("skuProperties 2"), TestSupport.texts(diamondPage.requireView()).filter { it.startsWith("skuProperties") })
        // null selects all, which here is the single remaining item: the tips show 1 piece for
        // 2元宝.
        val tips2 = selectAndConfirm(diamondPage, null)
        assertTrue(TestSupport.texts(tips2).containsAll(listOf("1", "2元宝", "确认兑换")))
        ShadowToast.reset()
        TestSupport.click(tips2, "确认兑换")
        assertEquals("兑换成功", TestSupport.toast())
        TestSupport.idle(800)
        // With nothing left, the page shows the no_dispose_product empty text.
        assertTrue(TestSupport.texts(diamondPage.requireView()).contains(diamond.getString(R.string.no_dispose_product)))
    }

    @Test
    fun confirmingNothingSelectedOpensNoTips() {
        openCabinet().tap(R.id.blindbox_cabinet_recovery)
        val page = TestSupport.open(BlindBoxMoLiDealActivity::class.java).page()
        // The confirm button is tapped with nothing selected.
        page.requireView().findViewById<View>(R.id.blindbox_deal_btn).performClick()
        TestSupport.idle(500)
        assertNull(page.childFragmentManager.findFragmentByTag("Dialog_BlindBox_Recovery_Tips"))
    }

    /** The blind-box detail of box 1, as the "again" dialog opens it, logged in. */
    private fun openDetail(): BlindBoxDetailActivity {
        TestSupport.openHome()
        TestSupport.logIn()
        // KEY_ID is passed as the string "1", not as an int; the started detail activity is then
        // taken up by TestSupport.open.
        ARouter.getInstance().build("/PAGE/blindBox/detail").withString("KEY_ID", "1").navigation()
        return TestSupport.open(BlindBoxDetailActivity::class.java)
    }

    /**
     * Unlike the tips dialog, the reserve dialog is held by the activity's own fragment manager.
     */
    private fun reserveDialog(detail: BlindBoxDetailActivity): View =
        (detail.supportFragmentManager.findFragmentByTag("Dialog_BlindBox_Reserve") as DialogFragment).requireDialog().window!!.decorView

    @Test
    fun buyBlindBoxes() {
        val detail = openDetail()
        assertTrue(TestSupport.texts(detail.window.decorView).containsAll(listOf("初音未来 手办", "description 1")))
        TestSupport.click(detail.window.decorView, "买一个")
        TestSupport.idle(800)
        val reserve = reserveDialog(detail)
        // The agreement switch is set directly rather than tapped; buyingNeedsTheAgreement turns
        // it off and gets only a toast.
        reserve.findViewById<SwitchView>(R.id.blindbox_reserve_switch).isOpened = true
        reserve.findViewById<View>(R.id.blindbox_reserve_sure).performClick()
        TestSupport.idle(500)
        // the balance covers it all: confirmed first
        ShadowToast.reset()
        // With the balance checkbox left as it is, a plain confirm dialog comes up, found as the
        // latest dialog, and no pay sheet opens.
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, detail.getString(R.string.confirm_and_pay))
        assertEquals(detail.getString(R.string.pay_success), TestSupport.toast())
        // the boxes drawn show one by one
        val drawn = TestSupport.open(BlindBoxDialogActivity::class.java)
        assertTrue(TestSupport.texts(drawn.window.decorView).contains("skuProperties 1"))
    }

    @Test
    fun theRestNotPaidFromTheBalanceGoesToThePaySdk() {
        val detail = openDetail()
        TestSupport.click(detail.window.decorView, "买一个")
        TestSupport.idle(800)
        val reserve = reserveDialog(detail)
        reserve.findViewById<SwitchView>(R.id.blindbox_reserve_switch).isOpened = true
        // Tapping user_money_checkbox changes the balance choice, so the pay sheet shows the full
        // 299.00 and its pay button ends in the ali_pay_failed toast.
        reserve.findViewById<View>(R.id.user_money_checkbox).performClick()
        reserve.findViewById<View>(R.id.blindbox_reserve_sure).performClick()
        TestSupport.idle(800)
        val pay = (detail.supportFragmentManager.findFragmentByTag("Dialog_BlindBox_Pay") as DialogFragment).requireDialog().window!!.decorView
        assertEquals("299.00", pay.findViewById<android.widget.TextView>(R.id.product_pay_money).text.toString())
        ShadowToast.reset()
        pay.findViewById<View>(R.id.product_pay_sure).performClick()
        assertEquals(detail.getString(R.string.ali_pay_failed), TestSupport.toast())
    }

    @Test
    fun buyingNeedsTheAgreement() {
        val detail = openDetail()
        TestSupport.click(detail.window.decorView, "买五个")
        TestSupport.idle(800)
        val reserve = reserveDialog(detail)
        // This time the switch is forced off for the five-box purchase, so confirming stops at the
        // agreement toast.
        reserve.findViewById<SwitchView>(R.id.blindbox_reserve_switch).isOpened = false
        ShadowToast.reset()
        reserve.findViewById<View>(R.id.blindbox_reserve_sure).performClick()
        assertEquals(detail.getString(R.string.agree_agreement_first), TestSupport.toast())
    }
}
