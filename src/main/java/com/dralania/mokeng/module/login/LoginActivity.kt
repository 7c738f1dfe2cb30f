/*
 * Login screen that fills the phone field from a cached UserInfo and keeps the login button and
 * clear icon in step with that field. Clicks go through onClick, and the login actions (SMS code,
 * WeChat, Alipay) run only while the agreement checkbox is checked, through agree. The presenter
 * reports back through showMessage and loginSuccess. On success the screen routes on to the
 * optional path, if one is set, and then closes.
 */
package com.dralania.mokeng.module.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.cache.IntelligentCache
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.login.di.DaggerLoginComponent
import com.dralania.mokeng.module.login.di.LoginContract
import com.dralania.mokeng.module.login.di.LoginPresenter

/**
 * 登录页
 */
@Route(path = "/PAGE/base/login")
class LoginActivity : MySupportActivity<LoginPresenter>(), LoginContract.View {

    /**
     * Handed to the presenter at the start of every click, before the branch on view id is chosen.
     */
    var inCode: String? = null
    /**
     * Route parameter "path". When it is non-null, loginSuccess navigates there and forwards this
     * activity's intent extras.
     */
    @Autowired(name = "path")
    @JvmField
    var path: String? = null

    /**
     * Builds the Dagger login component with this view and the app component, then injects this
     * activity's fields, such as mPresenter.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerLoginComponent
            .builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.login_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast is to a nullable type, so a missing entry gives null and the phone field stays
        // empty.
        val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        if (userInfo?.mobile != null) {
            (findViewById<EditText>(R.id.login_phone)).setText(userInfo.mobile)
        }

        (findViewById<EditText>(R.id.login_phone)).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // For example, empty text disables the button and hides the clear icon, while "1"
            // enables the button and shows the icon. The listener is added after the prefill, so
            // the prefilled number does not trigger this code.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.login_btn).isEnabled =
                    !findViewById<EditText>(R.id.login_phone).text.isNullOrEmpty()
                findViewById<ImageView>(R.id.login_phone_del).visibility =
                    if (findViewById<EditText>(R.id.login_phone).text.isNullOrEmpty()) {
                        View.GONE
                    } else
                        View.VISIBLE
            }

        })
    }

    fun onClick(view: View) {
        mPresenter?.setInCode(inCode)
        when (view.id) {
            R.id.login_back -> {
                finish()
            }
            // Clearing the text fires the watcher above, which disables the login button and hides
            // this icon.
            R.id.login_phone_del -> {
                (findViewById<EditText>(R.id.login_phone)).setText("")
            }
            R.id.login_btn -> {
                // The raw field text is sent as-is; the only guard is the watcher's non-empty
                // check on the button.
                agree {
                    mPresenter?.sendCode(findViewById<EditText>(R.id.login_phone).text.toString())
                }
            }
            R.id.login_wechat -> {
                agree {
                    WeiXinHelper.doAuth(activity)
                }
            }
            R.id.login_ali -> {
                agree {
                    mPresenter?.aliLoginSign()
                }
            }
            R.id.login_user_agreement -> {
                ARouter.getInstance().build("/PAGE/base/web")
                    .withString(
                        "KEY_URL",
                        "https://app.example/agreements/userAgreement.html"
                    )
                    .navigation()
            }
            R.id.login_secrecy_agreement -> {
                ARouter.getInstance().build("/PAGE/base/web")
                    .withString(
                        "KEY_URL",
                        "https://app.example/agreements/agreement.html"
                    )
                    .navigation()
            }
            else -> {
            }
        }
    }

    /**
     * Runs the action only while the agreement box is checked, otherwise shows the "agree first"
     * toast and does nothing.
     */
    private fun agree(function: () -> Unit) {
        if (findViewById<CheckBox>(R.id.login_check_agreement).isChecked) {
            function.invoke()
        } else {
            showToast(this, R.string.login_in_after_agree_agreement)
        }
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    /**
     * With a null path the screen simply finishes. Otherwise it navigates first, so the target
     * opens before this activity closes.
     */
    override fun loginSuccess() {
        if (path != null) {
            ARouter.getInstance().build(path).with(intent.extras).navigation()
        }
        finish()
    }

    /**
     * Intentionally empty; this screen has no chat popup.
     */
    override fun updateChatPopupWindow(showChatPopupWindow: Boolean) {

    }

}
