/*
 * Collects a name and an ID number and submits them through `UserService.userAuth`. It is reached
 * through the `Withdrawal_Auth` route. The header back button and a successful submission both
 * close the screen, while empty input stops with a toast before any request is made.
 */
package com.dralania.mokeng.module.main

import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.FontTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Route(path = Constants.PageRouter.Withdrawal_Auth)
class RealNameAuthActivity : MySupportActivity<IPresenter>() {
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.withdrawal_activity_auth
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = "身份证信息"
        // The header's left area only finishes the activity.
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.withdrawal_auth_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                request()
            }

        })
    }

    private fun request() {
        val name = findViewById<EditText>(R.id.withdrawal_auth_edit_name).text.toString()
        val idcard = findViewById<EditText>(R.id.withdrawal_auth_edit_id).text.toString()
        // The texts are never null here, so this rejects only empty input; whitespace-only text
        // still passes.
        if (name.isNullOrEmpty() || idcard.isNullOrEmpty()) {
            showToast("请填写实名信息")
            return
        }
        // The request runs on the IO thread and is delivered on the main thread. It is bound to
        // the activity lifecycle and handled by a `ProgressSubscriber` built with this activity
        // and the shared `errorHandler`.
        repositoryManager.obtainRetrofitService(UserService::class.java)
            .userAuth(name, idcard)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                override fun onNext(cash: Any) {
                    // The parent `onNext` runs first, before the success toast and `finish`.
                    super.onNext(cash)
                    showToast("实名成功")
                    // Only a successful response closes the screen; on an error the form stays
                    // open for another attempt.
                    finish()
                }
            })
    }
}
