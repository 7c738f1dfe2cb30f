/*
 * Runs a withdrawal screen where the user enters an amount that is checked against a balance and a
 * daily limit held in a WithdrawalCash loaded from the server. request() fills mCash on every
 * resume and after a bind-success event, and the text watcher and click handler do nothing until
 * it has arrived. Submitting passes the amount to WithdrawalDialog after checking, in order,
 * Alipay binding, real-name status and the amount. mobile() then files the request, keeps the
 * returned id in withdrawalId and opens a SafeDialog whose code is sent with that id. Resending a
 * code replaces withdrawalId and restarts the countdown through the stored builder.
 */
package com.dralania.mokeng.module.main

import com.dralania.mokeng.app.constant.Constants
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.WithdrawalCash
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.BandAliDialog
import com.dralania.mokeng.widget.FontEditView1
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.SafeDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/base/withdrawal")
class WithdrawalActivity : MySupportActivity<IPresenter>() {
    /**
     * Stays null until the first userCashInfo response arrives; every watcher and click branch
     * checks it first, so nothing is validated before then.
     */
    private var mCash: WithdrawalCash? = null
    /**
     * Id returned by applyCash; applyCashVerify reads it, and each resend overwrites it with the
     * newest id.
     */
    private var withdrawalId: String? = null
    /**
     * Kept as a field so the resend callback can restart the countdown on the dialog that is
     * already showing.
     */
    private var builder: SafeDialog.Builder? = null
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.withdrawal_activity
    }

    override fun initData(savedInstanceState: Bundle?) {

        // 标题
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.withdrawal)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener {
            finish()
        }

        // onTextChanged reshapes the raw text; afterTextChanged then recolours the tip line. Each
        // setText below fires this watcher again, so every rewrite has to leave text that the next
        // pass keeps unchanged.
        findViewById<FontEditView1>(R.id.withdrawal_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(old: CharSequence?, start: Int, before: Int, count: Int) {
                var str = old
                if (str.toString().contains(".")) {
                    // Cuts the fraction to two digits: for "12.345" the dot is at index 2 and
                    // 6-1-2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34" and the
                    // cursor moves to the end.
                    if (str!!.length - 1 - str.toString().indexOf(".") > 2) {
                        str = str.toString().subSequence(0, str.toString().indexOf(".") + 3)
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setText(str)
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setSelection(str.length)
                    }
                }
                // A lone "." becomes "0.", with the cursor placed after the dot at index 2.
                if (str.toString().trim { it <= ' ' } == ".") {
                    str = "0$str"
                    findViewById<FontEditView1>(R.id.withdrawal_edit).setText(str)
                    findViewById<FontEditView1>(R.id.withdrawal_edit).setSelection(2)
                }

                // A leading zero may only be followed by a dot: "05" is reset to "0" with the
                // cursor at 1, while "0.5" and the "0." made above are kept.
                if (str.toString().startsWith("0") && str.toString().trim { it <= ' ' }.length > 1) {
                    if (str.toString().substring(1, 2) != ".") {
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setText(str!!.subSequence(0, 1))
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setSelection(1)
                        return
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The tip compares the balance first and the daily limit second. With money 100
                // and dayMaxMoney 50, "150" shows the balance warning, "60" shows the limit
                // warning and "40" restores the grey balance text.
                if (mCash != null) {
                    var mMoney = s.toString()
                    // A trailing dot is dropped so the value parses, e.g. "12." is read as 12. A
                    // blank field shows the balance tip again.
                    if (mMoney.endsWith(".")) {
                        mMoney = mMoney.substringBeforeLast(".")
                    }
                    if (!mMoney.isNullOrBlank()) {
                        val bigMoney = BigDecimal(mMoney)
                        // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means strictly greater;
                        // an amount equal to the balance passes.
                        if (bigMoney.compareTo(mCash!!.money) == 1) {
                            findViewById<TextView>(R.id.withdrawal_day_tips).text = "提现金额超过钻石"
                            findViewById<TextView>(R.id.withdrawal_day_tips).setTextColor(resources.getColor(R.color.custom_red))
                        } else {
                            if (bigMoney.compareTo(mCash!!.dayMaxMoney) == 1) {
                                findViewById<TextView>(R.id.withdrawal_day_tips).text = "提现金额超过每日限额"
                                findViewById<TextView>(R.id.withdrawal_day_tips).setTextColor(resources.getColor(R.color.custom_red))

                            } else {
                                findViewById<TextView>(R.id.withdrawal_day_tips).text = "当前钻石 ¥${mCash?.money}"
                                findViewById<TextView>(R.id.withdrawal_day_tips).setTextColor(resources.getColor(R.color.custom_gray))
                            }
                        }
                    } else {
                        findViewById<TextView>(R.id.withdrawal_day_tips).text = "当前钻石 ¥${mCash?.money}"
                        findViewById<TextView>(R.id.withdrawal_day_tips).setTextColor(resources.getColor(R.color.custom_gray))
                    }
                }
            }

        })

    }

    /**
     * Reloads the cash data on every return to the screen, for example after the real-name page
     * opened by the submit branch.
     */
    override fun onResume() {
        super.onResume()
        request()
    }

    fun onClick(view: View) {
        when (view.id) {
            com.zalrevel.oqwj.R.id.withdrawal_ali_btn -> {
                BandAliDialog.newInstance().show(supportFragmentManager, "Band_Ali")
            }
            R.id.withdrawal_all -> {
                if (mCash != null) {
                    // Fills the field with the whole balance, which the watcher then trims to two
                    // decimals if needed.
                    findViewById<FontEditView1>(R.id.withdrawal_edit).setText(mCash!!.money.toString())
                }
            }
            R.id.withdrawal_submit -> {
                if (mCash != null) {
                    // Checks run in this order: binding, real-name verification, empty or
                    // dot-first text, balance, daily limit, then a positive amount. Only the first
                    // failure is reported.
                    if (mCash!!.isBandAli == 0) {
                        showToast(this, "请先绑定支付宝")
                        return
                    }
                    // Without real-name verification the identity page opens first.
                    if (mCash!!.isRealAuth == 0) {
                        ARouter.getInstance().build(Constants.PageRouter.Withdrawal_Auth).navigation()
                        return
                    }

                    val money = findViewById<FontEditView1>(R.id.withdrawal_edit).text.toString()
                    // A leading "." is rejected here, although the watcher normally rewrites it to
                    // "0.".
                    if (money.isNullOrEmpty() || money.startsWith(".")) {
                        showToast(this, "请输入正确的金额")
                        return
                    }

                    try {
                        val bigMoney = BigDecimal(money)
                        if (bigMoney.compareTo(mCash!!.money) == 1) {
                            showToast(this, "提现金额超过钻石")
                            return
                        }
                        if (bigMoney.compareTo(mCash!!.dayMaxMoney) == 1) {
                            showToast(this, "提现金额超过每日限额")
                            return
                        }

                        // Rejects zero and negatives; "0" and "0.00" both compare as 0 and stop
                        // here.
                        if (bigMoney.compareTo(BigDecimal.ZERO) != 1) {
                            showToast(this, "提现金额需大于0")
                            return
                        }
                        // Sends BigDecimal's own string form, so "007" reaches the dialog as "7",
                        // while "12.50" keeps its scale.
                        val money2 = BigDecimal(money).toString()
                        // The confirmation dialog is shown under its class's simple name as tag
                        // and receives the bound Alipay nickname.
                        WithdrawalDialog.newInstance(money2, mCash!!.aliNickName).show(supportFragmentManager, WithdrawalDialog::class.simpleName)

                    } catch (ex: Exception) {
                        showToast(this, "请输入正确的金额")
                    }
                }
            }
        }
    }


    /**
     * 验证手机号
     */
    fun mobile() {
        // The amount is read again from the field rather than passed in. BigDecimal throws
        // NumberFormatException on text that is not a number.
        val money = findViewById<FontEditView1>(R.id.withdrawal_edit).text.toString()
        val bigMoney = BigDecimal(money)
        repositoryManager
                .obtainRetrofitService(UserService::class.java)
                .applyCash(bigMoney.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更新UI
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this@WithdrawalActivity)) //使用 Rxlifecycle,使 Disposable 和 Activity 一起销毁
                .subscribe(object : ProgressSubscriber<String>(activity, errorHandler) {
                    override fun onNext(t: String) {
                        super.onNext(t)
                        // The server's id for this pending withdrawal, which the code check later
                        // refers to.
                        withdrawalId = t
                        // A local snapshot, so the later callbacks use the same nickname even if
                        // onResume replaces mCash in the meantime.
                        val cash = mCash
                        if (cash != null) {
                            // The phone number comes from the cached UserInfo; without it no
                            // dialog opens, although the application has already been filed.
                            val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo"))
                            if (userInfo != null) {
                                // With auto-dismiss off, the dialog stays up on a wrong code and
                                // closes only in the verify success handler.
                                builder = SafeDialog.Builder(activity)
                                        .setMobile((userInfo as UserInfo).mobile)
                                        .setAutoDismiss(false)
                                        .setListener(object : SafeDialog.OnListener {
                                            override fun onCompleted(dialog: BaseDialog, code: String) {
                                                // Sends the entered code together with the latest
                                                // withdrawalId; errors are passed to errorHandler by
                                                // ProgressSubscriber.
                                                repositoryManager
                                                        .obtainRetrofitService(UserService::class.java)
                                                        .applyCashVerify(withdrawalId!!, code)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更新UI
                                                        .compose(RxLifecycleUtils.bindToLifecycle(this@WithdrawalActivity)) //使用 Rxlifecycle,使 Disposable 和 Activity 一起销毁
                                                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                                            override fun onNext(t: Any) {
                                                                super.onNext(t)
                                                                // Opens the result page with the Alipay nickname and
                                                                // the amount as extras, then dismisses the code
                                                                // dialog.
                                                                ARouter.getInstance().build("/PAGE/base/withdrawal/result")
                                                                        .withString("KEY_NAME", cash.aliNickName)
                                                                        .withString("KEY_ATTACH", bigMoney.toString())
                                                                        .navigation()
                                                                dialog.dismiss()
                                                            }
                                                        })
                                            }

                                            override fun onMessage(dialog: BaseDialog) {
                                                // A resend files the same amount again instead of
                                                // asking only for a new code, and the reply replaces
                                                // withdrawalId.
                                                repositoryManager
                                                        .obtainRetrofitService(UserService::class.java)
                                                        .applyCash(bigMoney.toString())
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更新UI
                                                        .map { it.result }
                                                        .compose(RxLifecycleUtils.bindToLifecycle(this@WithdrawalActivity)) //使用 Rxlifecycle,使 Disposable 和 Activity 一起销毁
                                                        .subscribe(object : ProgressSubscriber<String>(activity, errorHandler) {
                                                            override fun onNext(t: String) {
                                                                super.onNext(t)
                                                                withdrawalId = t
                                                                // The countdown restarts only once the new id has
                                                                // been stored, so a code entered afterwards is
                                                                // checked against it.
                                                                builder?.countdown()
                                                            }
                                                        })

                                            }
                                        })

                                builder?.show()
                            }
                        }
                    }
                })

    }

    /**
     * 请求提现相关数据
     */
    private fun request() {
        repositoryManager
                .obtainRetrofitService(UserService::class.java)
                .userCashInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程更新UI
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this@WithdrawalActivity)) //使用 Rxlifecycle,使 Disposable 和 Activity 一起销毁
                .subscribe(object : ProgressSubscriber<WithdrawalCash>(activity, errorHandler) {
                    override fun onNext(t: WithdrawalCash) {
                        super.onNext(t)
                        // Stored before the views are updated, so the watcher and buttons use the
                        // new limits straight away.
                        mCash = t

                        // The bind button is shown only while isBandAli is not 1, and the label
                        // then shows the placeholder text.
                        findViewById<TextView>(R.id.withdrawal_ali_text).text = if (t.isBandAli == 1) t.aliNickName else "尚未绑定支付宝账户"
                        findViewById<TextView>(R.id.withdrawal_ali_btn).visibility = if (t.isBandAli == 1) View.GONE else View.VISIBLE
                        findViewById<TextView>(R.id.withdrawal_day_max).text = "每日提现上限 ¥${t.dayMaxMoney}"
                        findViewById<TextView>(R.id.withdrawal_day_tips).text = "当前钻石 ¥${t.money}"
                    }
                })
    }

    /**
     * 用户绑定支付宝成功
     */
    @Subscriber(tag = "TAG_UserBand_Success")
    fun getBandStatus(str: String) {
        // Reloads the cash data when the bind-success event with this tag arrives, so isBandAli
        // and the nickname change without leaving the screen.
        request()
    }


}
