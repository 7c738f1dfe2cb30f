/*
 * Converts the user's balance into another currency, using a rate that the server supplies.
 * `request()` fetches the rate on open and whenever it is still unknown. A text watcher recomputes
 * the result as amount × rate on each edit, and the exchange button checks the input before
 * opening `Balance2GoldDialog` with the input and the computed result. The watcher, the button and
 * the request callback all share `rate`, where -1 means the rate has not loaded yet.
 */
package com.dralania.mokeng.module.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.RechargeConfig
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_balance_to_gold.*

import java.math.BigDecimal

@Route(path = "/PAGE/base/balance2gold")
class Balance2GoldActivity : MySupportActivity<IPresenter>() {
    /**
     * Stays -1 until `onNext` in `request()` assigns the server rate, and both the watcher and the
     * button refuse to compute while it is -1.
     */
    private var rate = -1
    /**
     * This is a public JVM field so that the injector can assign it from the launching intent, and
     * it remains 0.0 if no extra is supplied.
     */
    @JvmField
    var userMoney: Double = 0.0

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_balance_to_gold

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        header_title.text = "兑换元宝"
        exchangeEdit.addTextChangedListener(object : TextWatcher {
            // Empty or non-numeric text (such as ".") clears the result. Otherwise BigDecimal
            // keeps the input's scale, so "2.5" with rate 10 shows "25.0".
            override fun afterTextChanged(s: Editable?) {
                if (exchangeEdit.text.toString().isEmpty()) {
                    exchangeCount.text = ""
                } else {
                    // While the rate is unknown, every edit starts another fetch and shows a
                    // toast, and the result text is left unchanged.
                    if (rate == -1) {
                        request()
                        showToast("尚未获取到兑换比例，请重试")
                        return
                    }
                    val amount = exchangeEdit.text.toString().toBigDecimalOrNull()
                    if (amount == null) {
                        exchangeCount.text = ""
                        return
                    }
                    exchangeCount.text = amount.multiply(BigDecimal.valueOf(rate.toLong())).toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Setting the text fires the watcher, so the result is recomputed for the full balance.
        exchangeAll.setOnClickListener { exchangeEdit.setText(removeZero(userMoney.toString())) }
        exchangeBtn.setOnClickListener {
            val value = exchangeEdit.text.toString()
            if (rate == -1) {
                request()
                showToast("尚未获取到兑换比例，请重试")
                return@setOnClickListener
            }
            if (value.isEmpty()) {
                showToast("请输入兑换数量")
                return@setOnClickListener
            }
            // Non-numeric input counts as zero, so "abc", "0" and "-3" are all rejected and only
            // strictly positive amounts reach the dialog.
            if ((value.toBigDecimalOrNull() ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) != 1) {
                showToast("兑换数量需大于0")
                return@setOnClickListener
            }
            // The dialog receives the raw input and whatever the watcher last wrote as the result.
            Balance2GoldDialog.newInstance(value, exchangeCount.text.toString()).show(supportFragmentManager, Balance2GoldDialog::class.simpleName)
        }
        request()
    }

    /**
     * Runs the network call on the IO scheduler and handles the result on the main thread, and the
     * subscription is tied to this activity's lifecycle.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .rechargeExchange()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle<RechargeConfig>(this as Lifecycleable))
                .subscribe(object : com.dralania.mokeng.app.utils.ProgressSubscriber<RechargeConfig>(activity, errorHandler) {
                    @SuppressLint("SetTextI18n")
                    override fun onNext(t: RechargeConfig) {
                        super.onNext(t)
                        rule.text = t.rule
                        rate = t.rate
                        val value = exchangeEdit.text.toString()
                        // Text typed before the rate arrived left the result stale, so it is
                        // recomputed here, but only for positive numbers.
                        if (value.toBigDecimalOrNull()?.compareTo(BigDecimal.ZERO) == 1) {
                            exchangeCount.text = value.toBigDecimal().multiply(BigDecimal.valueOf(rate.toLong())).toString()
                        }
                    }
                })

    }

}
