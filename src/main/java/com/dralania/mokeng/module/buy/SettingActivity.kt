/*
 * Settings screen routed at /PAGE/mine/setting. initData sets the header, makes the back area
 * finish the screen, and shows the logout row when a UserInfo is found in the kept cache. onClick
 * is bound by ButterKnife to five rows and drops taps that come too fast. It then opens the
 * switch, policy, agreement or about page, or asks the user to confirm logout. Confirming clears
 * the stored and cached user, broadcasts a logged-out event, wipes WebView cookies and storage,
 * returns home and stops the socket service.
 */
package com.dralania.mokeng.module.buy

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import android.widget.LinearLayout
import android.widget.RelativeLayout

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.app.utils.DoubleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.socket.WebSocketService
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog

import org.simple.eventbus.EventBus

@Route(path = "/PAGE/mine/setting")
class SettingActivity : MySupportActivity<IPresenter>() {

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.setting)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        // The cast to UserInfo? gives null when nothing is kept under this key, and then the
        // logout row is not made visible here.
        val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        if (userInfo != null) findViewById<RelativeLayout>(R.id.setting_logout).visibility = View.VISIBLE
    }

    @OnClick(R.id.setting_switch, R.id.setting_about, R.id.setting_privacy_policy, R.id.setting_user_policy, R.id.setting_logout)
    fun onClick(view: View) {
        // Returns before any action when DoubleUtils reports a repeat tap within the 1500L
        // interval, so one double tap cannot open two pages or two dialogs.
        if (DoubleUtils.isFastDoubleClick(1500L)) return
        when (view.id) {
            // Only this route passes a navigation callback, LoginNavigationCallbackImpl; the other
            // routes navigate without one.
            R.id.setting_switch -> ARouter.getInstance().build("/PAGE/mine/switch").navigation(activity, LoginNavigationCallbackImpl())
            // Both policy rows open the same web page route and differ only in the KEY_URL value.
            R.id.setting_privacy_policy -> ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://mall.example/agreements/agreement.html").navigation()
            R.id.setting_user_policy -> ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://mall.example/agreements/userAgreement.html").navigation()
            R.id.setting_about -> ARouter.getInstance().build("/PAGE/mine/about").navigation()
            R.id.setting_logout -> MessageDialog.Builder(activity)
                    .setMessage(R.string.account_logout_confirm)
                    .setListener {
                        // Removes user data from both the stored preferences and the app
                        // component's kept extras. Clearing the kept entry is what makes initData
                        // find no user on a later visit.
                        DataHelper.removeSF(activity, "SP_UserInfo")
                        ArmsUtils.obtainAppComponentFromContext(activity).extras().remove(IntelligentCache.getKeyOfKeep("UserInfo"))
                        // Posted after the user data is gone, with false marking the logout, to
                        // subscribers of TAG_Login.
                        EventBus.getDefault().post(LoginEvent(false), "TAG_Login")
                        removeCache()
                        ARouter.getInstance().build("/PAGE/base/home").navigation()
                        WebSocketService.stopService(activity)
                    }
                    .show()
        }
    }

    private fun removeCache() {
        try {
            // createInstance is needed on older Android versions before CookieManager is used.
            // Both removals pass null callbacks, so no result is reported, and flush writes the
            // cleared cookie store out.
            CookieSyncManager.createInstance(activity)
            with(CookieManager.getInstance()) {
                removeSessionCookies(null)
                removeAllCookies(null)
                flush()
            }
            WebStorage.getInstance().deleteAllData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_setting
}
