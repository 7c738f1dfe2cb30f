/*
 * Walks through the money screens reached from 我的's balance tile: recharging through the payment
 * sheet, the custom-amount dialog, withdrawing with a verification code, real-name auth, and
 * exchanging balance. Each flow also checks the toasts or dialogs that refuse bad input.
 * openRecharge logs in, taps the tile and builds RechargeActivity by hand from the started intent,
 * because Robolectric only records a started activity. pay and openFromRecharge build on it, so
 * every recharge test begins from a fresh recharge screen showing the backend's balance.
 */
package com.dralania.mokeng.module.main

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Recharging money, withdrawing, real-name auth and exchanging balance to 元宝, from 我的's balance tile. */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * The recharge screen gets its data after setup, hence the 800 ms wait before returning; the
     * balance then shown comes from the backend, 19.00 in rechargeMoney.
     */
    private fun openRecharge(): RechargeActivity {
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        main.findViewById<View>(R.id.mine_money).performClick()
        // The !! fails here if tapping the balance tile started no screen.
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(800)
        return recharge
    }

    /** Pays the selected amount through the channel row [channel] and waits for the SDK's answer. */
    private fun pay(recharge: RechargeActivity, channel: Int) {
        // The recharge button opens a payment sheet as a dialog; the 300 ms wait lets it show
        // before getLatestDialog reads it.
        recharge.findViewById<View>(R.id.recharge_recharge).performClick()
        TestSupport.idle(300)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewById<View>(channel).performClick()
        // Cleared right before confirming, so the toast read afterwards is the payment's answer
        // and not an earlier toast.
        ShadowToast.reset()
        sheet.findViewById<View>(R.id.product_pay_sure).performClick()
        TestSupport.toast()
    }

    @Test
    fun rechargeMoney() {
        val recharge = openRecharge()
        assertEquals("19.00", recharge.findViewById<TextView>(R.id.recharge_user_money).text.toString())
        pay(recharge, R.id.order_pay_ali_layout)
        // The ali channel ends in its failure toast, and that toast is the answer pay waited for.
        assertEquals(recharge.getString(R.string.ali_pay_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun weChatWithoutItsAppFails() {
        val recharge = openRecharge()
        pay(recharge, R.id.order_pay_wechat_layout)
        assertEquals(recharge.getString(R.string.wechat_pay_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCustomAmountMustBeGivenAndNotZero() {
        val recharge = openRecharge()
        val list = recharge.findViewById<RecyclerView>(R.id.recharge_recycler)
        // Reads the visibility of one amount row's tips view; of the rows checked, only position
        // 2, the custom-amount row, shows it.
        val tips = { position: Int -> list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.recharge_item_money_tips).visibility }
        assertEquals(View.GONE, tips(0))
        assertEquals(View.VISIBLE, tips(2))
        // Tapping the custom row opens an input dialog. Its confirm button checks for an empty
        // entry first and then for zero, as the two toasts show.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        dialog.findViewById<View>(R.id.btn_pos).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.edit_content).setText("0")
        dialog.findViewById<View>(R.id.btn_pos).performClick()
        assertEquals("不能为0", ShadowToast.getTextOfLatestToast())
    }

    /** Opens the screen that [button] of the recharge screen starts. */
    private fun <T : android.app.Activity> openFromRecharge(button: Int, screen: Class<T>): T {
        // Each call opens a fresh recharge screen through openRecharge, so every test using it
        // logs in and taps the balance tile again.
        openRecharge().findViewById<View>(button).performClick()
        return TestSupport.open(screen)
    }

    @Test
    fun withdraw() {
        val withdrawal = openFromRecharge(R.id.recharge_withdrawal, WithdrawalActivity::class.java)
        // 5 is within the daily limit, unlike the 12 that the next test sees refused.
        withdrawal.findViewById<EditText>(R.id.withdrawal_edit).setText("5")
        withdrawal.findViewById<View>(R.id.withdrawal_submit).performClick()
        TestSupport.idle(300)
        // The first dialog confirms the withdrawal, and confirming it leads to a second dialog
        // that asks for a code.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.withdrawal_dialog_btn).performClick()
        TestSupport.idle(800)
        // The latest dialog is now the code dialog; its only input is found by type, not by id.
        val code = ShadowDialog.getLatestDialog().window!!.decorView
        (TestSupport.find(code) { it is EditText } as EditText).setText("123456")
        TestSupport.click(code, "确定")
        val result = TestSupport.nextStarted()!!
        // The result screen is built from the started intent to check that it shows the account
        // name held by the backend.
        assertEquals(WithdrawalResultActivity::class.java.name, result.component!!.className)
        val shown = Robolectric.buildActivity(WithdrawalResultActivity::class.java, result).setup().get()
        assertTrue(TestSupport.texts(shown.window.decorView).any { it.contains("aliNickName 1") })
    }

    @Test
    fun aWithdrawalOverTheDailyLimitIsRefused() {
        val withdrawal = openFromRecharge(R.id.recharge_withdrawal, WithdrawalActivity::class.java)
        withdrawal.findViewById<View>(R.id.withdrawal_submit).performClick()
        // An empty amount is refused before any limit check.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast())
        withdrawal.findViewById<EditText>(R.id.withdrawal_edit).setText("12")
        // The limit warning appears as soon as the amount is typed, before submitting, and
        // submitting repeats it as a toast.
        assertEquals("提现金额超过每日限额", withdrawal.findViewById<TextView>(R.id.withdrawal_day_tips).text.toString())
        withdrawal.findViewById<View>(R.id.withdrawal_submit).performClick()
        assertEquals("提现金额超过每日限额", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun realNameAuth() {
        // Opened by its route with no login; the recorded intent is then built into
        // RealNameAuthActivity by hand.
        ARouter.getInstance().build("/PAGE/base/withdrawal/auth").navigation()
        val auth = Robolectric.buildActivity(RealNameAuthActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        auth.findViewById<View>(R.id.withdrawal_auth_btn).performClick()
        // Both fields empty give a single combined toast.
        assertEquals("请填写实名信息", ShadowToast.getTextOfLatestToast())
        auth.findViewById<EditText>(R.id.withdrawal_auth_edit_name).setText("张三")
        auth.findViewById<EditText>(R.id.withdrawal_auth_edit_id).setText("110101199001011234")
        auth.findViewById<View>(R.id.withdrawal_auth_btn).performClick()
        TestSupport.idle(800)
        assertEquals("实名成功", ShadowToast.getTextOfLatestToast())
        // On success the screen closes itself.
        assertTrue(auth.isFinishing)
    }

    @Test
    fun exchangeBalanceToGold() {
        val exchange = openFromRecharge(R.id.recharge_exchange, Balance2GoldActivity::class.java)
        exchange.findViewById<View>(R.id.exchangeBtn).performClick()
        assertEquals("请输入兑换数量", ShadowToast.getTextOfLatestToast())
        // A lone dot is no number: the preview of what it converts to stays empty, and submitting
        // refuses it as not greater than 0.
        exchange.findViewById<EditText>(R.id.exchangeEdit).setText(".")
        assertEquals("", exchange.findViewById<TextView>(R.id.exchangeCount).text.toString())
        exchange.findViewById<View>(R.id.exchangeBtn).performClick()
        assertEquals("兑换数量需大于0", ShadowToast.getTextOfLatestToast())
        exchange.findViewById<EditText>(R.id.exchangeEdit).setText("5")
        exchange.findViewById<View>(R.id.exchangeBtn).performClick()
        TestSupport.idle(300)
        // A confirm dialog sits between the exchange button and the request.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.exchange_submit).performClick()
        TestSupport.idle(800)
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        assertTrue(exchange.isFinishing)
    }

    @Test
    fun exchangingMoreThanTheBalanceAsksToRecharge() {
        val exchange = openFromRecharge(R.id.recharge_exchange, Balance2GoldActivity::class.java)
        // 50000 is more than the balance. The refusal comes back as a dialog asking to recharge,
        // not as a toast.
        exchange.findViewById<EditText>(R.id.exchangeEdit).setText("50000")
        exchange.findViewById<View>(R.id.exchangeBtn).performClick()
        TestSupport.idle(300)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.exchange_submit).performClick()
        TestSupport.idle(800)
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("钻石不足，请充值后重试"))
    }
}
