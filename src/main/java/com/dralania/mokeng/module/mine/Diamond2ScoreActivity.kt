/*
 * Lets the user convert diamonds into alliance points. initData loads the user's DiamondCash
 * record from UserService.diamondScoreInfo and keeps it in mCash. It also installs a watcher that
 * limits the input format and previews, against that record, how many points the typed amount
 * gives. onClick fills in the full balance or, after checks and a confirmation dialog, sends the
 * conversion request and closes the screen on success. Until the record arrives, the watcher's
 * preview and both click branches do nothing, because each first checks mCash for null.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.newversion.DiamondCash
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.FontEditView1
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

@Route(path = "/PAGE/mine/diamond/score")
class Diamond2ScoreActivity : MySupportActivity<IPresenter>() {
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.diamond_activity_score
    }

    /**
     * Holds the balance (diamond) and the conversion rate (rate) from the server. It stays null
     * until the info request succeeds.
     */
    private var mCash: DiamondCash? = null

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = "联盟积分转换"
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }

        val editText = findViewById<FontEditView1>(R.id.withdrawal_edit)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Calling setText inside this callback fires the watcher again with the corrected
            // text, so each rule here runs again on its own output.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var s1: CharSequence? = s
                if (s.toString().contains(".")) {
                    // This keeps at most two digits after the point. For "12.345" the length is 6
                    // and the point is at index 2, so 6-1-2=3 is greater than 2 and the text
                    // becomes subSequence(0,5)="12.34".
                    if (s!!.length - 1 - s.toString().indexOf(".") > 2) {
                        s1 = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setText(s1)
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setSelection(s1.length)
                    }
                }
                //小数点不能放在输入首位
                if (s1.toString().trim { it <= ' ' } == ".") {
                    // A lone "." becomes "0.", and the cursor goes after the point at index 2.
                    s1 = "0$s1"
                    findViewById<FontEditView1>(R.id.withdrawal_edit).setText(s1)
                    findViewById<FontEditView1>(R.id.withdrawal_edit).setSelection(2)
                }
                //首位为0时后面只能跟小数点
                if (s1.toString().startsWith("0")
                        && s1.toString().trim { it <= ' ' }.length > 1) {
                    // A leading zero may only be followed by a point. "05" is cut back to "0",
                    // while "0.5" is left alone.
                    if (s1.toString().substring(1, 2) != ".") {
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setText(s1!!.subSequence(0, 1))
                        findViewById<FontEditView1>(R.id.withdrawal_edit).setSelection(1)
                        return
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {
                if (mCash != null) {
                    var s2 = s.toString()
                    // A trailing point is dropped before parsing, so "12." is previewed as 12 and
                    // "0." as 0.
                    if (s.toString().endsWith(".")) {
                        s2 = s.toString().substringBeforeLast(".")
                    }
                    if (s2.isNotBlank()) {
                        val decimal = BigDecimal(s2)
                        // Amounts above the remaining balance turn the tip red. Otherwise the tip
                        // shows the balance in gray.
                        if (decimal > mCash!!.diamond) {
                            findViewById<TextView>(R.id.withdrawal_day_tips).text = "转换的钻石超过剩余钻石"
                            findViewById<TextView>(R.id.withdrawal_day_tips).setTextColor(resources.getColor(R.color.custom_red))
                        } else {
                            findViewById<TextView>(R.id.withdrawal_day_tips).text = "当前钻石 " + removeZero(mCash!!.diamond.toString())
                            findViewById<TextView>(R.id.withdrawal_day_tips).setTextColor(resources.getColor(R.color.custom_gray))
                        }
                        // Points are the amount divided by the rate, rounded down to a whole
                        // number. With rate 10, an input of 25 previews 2 points. Any amount below
                        // the rate shows only the label, with no number.
                        if (decimal >= BigDecimal(mCash!!.rate)) {
                            findViewById<TextView>(R.id.withdrawal_day_max).text = "转换可得联盟积分 "+ removeZero(decimal.divide(BigDecimal(mCash!!.rate), 0, BigDecimal.ROUND_DOWN).toString())
                        } else {
                            findViewById<TextView>(R.id.withdrawal_day_max).text = "转换可得联盟积分"
                        }
                    } else {
                        // A blank input resets both texts to their default state.
                        findViewById<TextView>(R.id.withdrawal_day_tips).text = "当前钻石 " + removeZero(mCash!!.diamond.toString())
                        findViewById<TextView>(R.id.withdrawal_day_tips).setTextColor(resources.getColor(R.color.custom_gray))
                        findViewById<TextView>(R.id.withdrawal_day_max).text = "转换可得联盟积分"
                    }

                }
            }
        })


        // The subscription is bound to the activity lifecycle and results are delivered on the
        // main thread, so onNext can update views directly.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .diamondScoreInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> response.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<DiamondCash>(activity, errorHandler) {
                    override fun onNext(cash: DiamondCash) {
                        super.onNext(cash)

                        // Once stored, the record turns on the input preview and both buttons.
                        mCash = cash

                        findViewById<TextView>(R.id.diamond2score_tips).text = cash.text
                        findViewById<TextView>(R.id.withdrawal_day_tips).text = "当前钻石 " + removeZero(cash.diamond.toString())

                    }
                })
    }

    /**
     * Handles two views: fill in the whole balance, or submit the conversion.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.withdrawal_all -> {
                if (mCash != null) {
                    // Writing the balance into the field fires the watcher, so the preview updates
                    // and any digits past two decimals are cut.
                    val rst = removeZero(mCash!!.diamond.toString())
                    findViewById<FontEditView1>(R.id.withdrawal_edit).setText(rst)
                    findViewById<FontEditView1>(R.id.withdrawal_edit).setSelection(rst.length)
                }
            }
            R.id.withdrawal_submit -> {
                //提交转换
                if (mCash != null) {
                    val inputS = findViewById<FontEditView1>(R.id.withdrawal_edit).text.toString()
                    // An empty string or one starting with a point is rejected before parsing.
                    if (inputS.isEmpty() || inputS.startsWith(".")) {
                        showToast(this, "请输入正确的数额")
                        return
                    }

                    try {
                        val decimal = BigDecimal(inputS)
                        // Submitting repeats the watcher's checks, in the same order: first the
                        // balance, then the minimum amount, which is the rate.
                        if (decimal > mCash!!.diamond) {
                            showToast(this, "转换的钻石超过剩余钻石")
                            return
                        }

                        if (decimal < BigDecimal(mCash!!.rate)) {
                            showToast(this, "请输入${mCash!!.rate}以上的数字")
                            return
                        }
                        // The third argument 1 is the value of BigDecimal.ROUND_DOWN, so this
                        // floors like the preview does. With rate 10 and input 25, finalDamond is
                        // 2.
                        val finalDamond = decimal.divide(BigDecimal(mCash!!.rate), 0, 1)

                        // The dialog and the request both use finalDamond times the rate, not the
                        // raw input. For input 25 at rate 10, 20 diamonds are sent and 5 stay
                        // unconverted. Nothing is sent unless the confirm button is pressed.
                        MessageDialog.Builder(activity)
                                .setTitle("确认转换")
                                .setMessage("使用${removeZero((finalDamond * BigDecimal(mCash!!.rate)).toString())}钻石兑换成${removeZero(finalDamond.toString())}联盟积分\n是否确认？")
                                .setConfirm("确认转换")
                                .setListener { dialog ->
                                    repositoryManager.obtainRetrofitService(UserService::class.java)
                                            .diamondScore(removeZero((finalDamond * BigDecimal(mCash!!.rate)).toString()))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                                            .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                                // The response body is not read. Any successful
                                                // emission counts as success.
                                                override fun onNext(any: Any) {
                                                    super.onNext(any)

                                                    showToast(this@Diamond2ScoreActivity, "转换成功")

                                                    // Closing the screen means the user sees the new
                                                    // balance only when this page is opened again.
                                                    finish()
                                                }
                                            })

                                }
                                .show()
                    } catch (e: Exception) {
                        // This is reached when BigDecimal cannot parse the text, and shows the
                        // same invalid-amount toast as the empty-input check.
                        showToast(this, "请输入正确的数额")
                        return
                    }
                }
            }
        }
    }

}
