/*
 * Collects a phone number to pair with a third-party user entity received as a route extra.
 * initData closes the screen if no entity arrived, otherwise it attaches a watcher that syncs the
 * submit button and clear icon with the field. Submitting requests a code for the trimmed number,
 * and on success opens the SMS page with the entity, the attach string and the number.
 */
package com.dralania.mokeng.module.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.login_activity_phone.*

@Route(path = "/PAGE/base/login/phone")
class BandPhoneActivity : MySupportActivity<IPresenter>() {
    // Filled from the "KEY_OBJECT" route extra; required, since initData finishes the activity
    // when it is null.
    @Autowired(name = "KEY_OBJECT")
    @JvmField
    var entity: UserInfo.Entity? = null
    // Forwarded unchanged to the SMS page as "KEY_ATTACH"; may be null.
    @Autowired(name = "KEY_ATTACH")
    @JvmField
    var inCode: String? = null
    override fun initData(savedInstanceState: Bundle?) {
        // Returning here means the text watcher is never attached for a missing entity.
        if (null == entity) {
            this.showToast("没有传入第三方用户信息")
            finish()
            return
        }
        login_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Both states follow the field's current text, so typing "1" enables the button
                // and shows the clear icon, and emptying the field reverses both.
                login_btn.isEnabled = null != login_phone.text && login_phone.text.isNotEmpty()
                login_phone_del.visibility = if (null == login_phone.text || login_phone.text.isEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    @OnClick(R.id.login_back, R.id.login_btn, R.id.login_phone_del)
    fun onClick(view: View) {
        when (view.id) {
            R.id.login_back -> finish()

            R.id.login_btn -> {
                // The request runs on the IO scheduler, delivers on the main thread and is bound
                // to this activity's lifecycle.
                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .sendCode(1, login_phone.text.toString().trim {
                            it <= ' '
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                            override fun onNext(baseJson: Any) {
                                super.onNext(baseJson)
                                // Runs only after the code request succeeds, and re-reads the
                                // field then, so text edited during the request is what gets
                                // forwarded.
                                ARouter.getInstance().build("/PAGE/base/login/sms")
                                        .withSerializable("KEY_OBJECT", entity)
                                        .withString("KEY_ATTACH", inCode)
                                        .withString("KEY_ID", login_phone.text.toString().trim { it <= ' ' })
                                        .navigation()
                            }
                        })
            }
            // Setting empty text fires the watcher, which disables the button and hides this icon.
            R.id.login_phone_del -> login_phone.setText("")
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.login_activity_phone
    }
}
