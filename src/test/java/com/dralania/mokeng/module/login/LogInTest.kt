/*
 * Checks login from the 我的 tab: by SMS code, a wrong code, an unticked agreement, an empty phone
 * number, WeChat followed by binding a phone, a one-click login that falls back, and logging out.
 * The helpers chain: openMine opens the tab, openLogin taps a tile while logged out and fills in a
 * phone number, and openCodePage ticks the agreement and opens the SMS code page. Login state is
 * judged by the UserInfo stored under SP_UserInfo and by whether the logged-out layout shows.
 */
package com.dralania.mokeng.module.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.module.buy.SettingActivity
import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.module.lucky.MoLiHomeFragment
import com.jess.arms.utils.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.simple.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logging in by SMS, logging out and seeing 我的: a tile of 我的 opens login while logged out. */
@RunWith(RobolectricTestRunner::class)
class LogInTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    private fun openMine(): MainActivity {
        val main = TestSupport.openHome()
        // Tapping the tab's label in the window's views switches home to 我的.
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        return main
    }

    private fun openLogin(): LoginActivity {
        // While logged out, the money tile starts LoginActivity rather than its own page.
        openMine().findViewById<View>(R.id.mine_money).performClick()
        val next = TestSupport.nextStarted()!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // Each test that uses this helper starts with the same phone number already entered.
        login.findViewById<EditText>(R.id.login_phone).setText("13900000001")
        return login
    }

    private fun openCodePage(login: LoginActivity): BandPhoneSmsActivity {
        // Ticking the agreement first is what lets the button go on to the code page;
        // anUntickedAgreementSendsNoCode checks the other case.
        login.findViewById<CheckBox>(R.id.login_check_agreement).isChecked = true
        login.findViewById<View>(R.id.login_btn).performClick()
        val sms = TestSupport.nextStarted()!!
        // The phone number travels to the code page in the KEY_ID extra.
        assertEquals("13900000001", sms.getStringExtra("KEY_ID"))
        return Robolectric.buildActivity(BandPhoneSmsActivity::class.java, sms).setup().get()
    }

    @Test
    fun logInBySms() {
        val page = openCodePage(openLogin())
        // No button is pressed: entering six digits submits the code by itself, and home is
        // started on success.
        page.findViewById<EditText>(R.id.et_code).setText("123456")
        val home = TestSupport.nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The logged-in user, with the number used on the login screen, is saved in the device
        // data.
        assertEquals("13900000001", (DataHelper.getDeviceData(page, "SP_UserInfo") as UserInfo).mobile)
    }

    @Test
    fun oneClickLoginFallsBackToSms() {
        val main = TestSupport.openHome()
        TestSupport.click(main.window.decorView, "商城")
        TestSupport.idle(500)
        // Tapping the chat entry while logged out tries the one-click login first.
        main.supportFragmentManager.fragments.first { it is MoLiHomeFragment }.requireView().findViewById<View>(R.id.moli_chat).performClick()
        // no carrier network vouches for the number here: the one-click token fails and the login screen opens
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
    }

    @Test
    fun aWrongCodeIsRefused() {
        val page = openCodePage(openLogin())
        page.findViewById<EditText>(R.id.et_code).setText("654321")
        // Lets the server's answer to the code arrive before the toast is read.
        TestSupport.idle(800)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // A refused code leaves no user stored.
        assertNull(DataHelper.getDeviceData(page, "SP_UserInfo"))
    }

    @Test
    fun anUntickedAgreementSendsNoCode() {
        val login = openLogin()
        login.findViewById<View>(R.id.login_btn).performClick()
        assertEquals(login.getString(R.string.login_in_after_agree_agreement), ShadowToast.getTextOfLatestToast())
        // nextStarted is given 800 ms here, and no screen is started in that time.
        assertNull(TestSupport.nextStarted(800))
    }

    @Test
    fun anEmptyPhoneDisablesTheButton() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.login_phone).setText("")
        // Clearing the number disables the button, so no code can be asked for.
        assertFalse(login.findViewById<View>(R.id.login_btn).isEnabled)
    }

    @Test
    fun logInWithWeChatThenBindAPhone() {
        val login = openLogin()
        login.findViewById<CheckBox>(R.id.login_check_agreement).isChecked = true
        login.findViewById<View>(R.id.login_wechat).performClick()
        // No WeChat app is installed, so the tap only shows this toast; the login goes on when
        // WeChat's answer is posted on the event bus below.
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast())
        // WeChat's answer for an account bound to no phone, as the app's WXEntryActivity hands it on
        EventBus.getDefault().post("wx-new-account", "TAG_WeChartLogin")
        // An account with no phone is sent to the bind-phone screen before the SMS step.
        val phone = Robolectric.buildActivity(BandPhoneActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        phone.findViewById<EditText>(R.id.login_phone).setText("13900000002")
        phone.findViewById<View>(R.id.login_btn).performClick()
        val sms = Robolectric.buildActivity(BandPhoneSmsActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        sms.findViewById<EditText>(R.id.et_code).setText("123456")
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
        // The stored user takes the bound number, not the number entered on the login screen.
        assertEquals("13900000002", (DataHelper.getDeviceData(sms, "SP_UserInfo") as UserInfo).mobile)
    }

    @Test
    fun seeMineLoggedIn() {
        val main = openMine()
        // The login happens after 我的 is already showing, so the idle below lets the tab refresh.
        TestSupport.logIn()
        TestSupport.idle(500)
        // Once logged in, the logged-out layout is hidden and the nickname is shown.
        assertEquals(View.GONE, main.findViewById<View>(R.id.mine_logout_layout).visibility)
        assertEquals("墨坑玩家", main.findViewById<TextView>(R.id.mine_nick_name).text.toString())
    }

    @Test
    fun logOut() {
        val main = openMine()
        TestSupport.logIn()
        main.findViewById<View>(R.id.shezhi).performClick()
        val setting = Robolectric.buildActivity(SettingActivity::class.java, TestSupport.nextStarted()!!).setup().get()
        TestSupport.idle(2200) // taps within 1500 ms of the last are dropped
        setting.findViewById<View>(R.id.setting_logout).performClick()
        // Logging out asks for confirmation, and only 确定 goes on.
        TestSupport.click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        TestSupport.idle(500)
        // Logging out removes the stored user.
        assertNull(DataHelper.getDeviceData(setting, "SP_UserInfo"))
        // The 我的 tab, still open behind the settings screen, shows its logged-out layout again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mine_logout_layout).visibility)
    }
}
