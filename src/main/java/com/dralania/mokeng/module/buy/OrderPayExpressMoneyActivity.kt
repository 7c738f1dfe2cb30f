/*
 * Lets the user pay an order's express money, optionally deducting part of it from their account
 * balance and paying the rest through WeChat Pay or Alipay. initData fills the views from the
 * routed order, reads the saved default pay method, loads the balance and then switches the
 * deduction on. The switch callbacks, the amount editor and onEvent keep intPutUseMoney and the
 * submit label in step. submit sends the deduction to the server, and dealResult either leaves at
 * once or fetches a signature and starts the chosen pay entry. onPayResult receives that entry's
 * result, and jumpActivity leaves the page.
 */
package com.dralania.mokeng.module.buy

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.DepositInfo
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import java.math.BigDecimal

/**
 * Reached through this ARouter path with the order injected under "KEY_OBJECT"; the activity
 * listens to its own balance switch and to the pay entries' results.
 */
@Route(path = "/PAGE/order/pay/express/money")
class OrderPayExpressMoneyActivity : MySupportActivity<IPresenter>(), SwitchView.OnStateChangedListener, OnPayListener {

    /**
     * The returned layout id is what the base activity inflates before initData runs.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.order_detail_pay_express_money
    }

    override fun initData(savedInstanceState: Bundle?) {
        (findViewById(R.id.header_title) as FontTextView).text = getString(R.string.pay_the_hosting_postage)
        findViewById<View>(R.id.header_left).setOnClickListener { finish() }

        // A stored 1 means WeChat is the default; any other stored value makes Alipay the default.
        defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")
        // For each method, the tips view marks it as the current default and its "defalut" view
        // offers to make it the default, so exactly one of each pair is visible.
        findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = if (defaultPayType != 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = if (defaultPayType != 1) View.VISIBLE else View.GONE
        // The saved default also preselects the method used for this payment.
        weChatPayType = defaultPayType == 1
        updatePayType()
        GlideArms.with(activity)
                .load(order.coverPic)
                .into(findViewById<ImageView>(R.id.proto_order_pic))
        findViewById<TextView>(R.id.proto_order_name).text = order.pName
        findViewById<TextView>(R.id.proto_order_sku_properties).text = order.skuProperties
        findViewById<FontTextView>(R.id.proto_order_price).text = "\u00a5" + order.orderMoney
        // A null expressMoney is shown as 0, and removeZero is applied to the number's text before
        // display.
        findViewById<TextView>(R.id.proto_order_express_money).text = "+\u00a5" + (order.expressMoney?:0.0).toString().removeZero()

        findViewById<SwitchView>(R.id.proto_order_money_checkbox).setOnStateChangedListener(this)
        // maxMoney caps the balance deduction; when expressMoney is null it is 0.0, and the submit
        // branch then never asks for confirmation.
        maxMoney = BigDecimal((order.expressMoney ?: 0.0).toString()).toDouble()
        // Loads the user's balance; the deduction stays unusable until this succeeds, because
        // onClick and toggleToOn both need userInfo.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .getMoney()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
                    override fun onNext(t: UserInfo) {
                        super.onNext(t)
                        // Stops here if the layout's views can no longer be found when the
                        // response arrives.
                        findViewById<TextView>(R.id.proto_order_money_total) ?: return
                        userInfo = t
                        findViewById<TextView>(R.id.proto_order_money_total).text = resources.getString(R.string.left_money, t.money?.toString()?.removeZero() ?: "0.0")
                        // Called directly rather than through a user tap, so the deduction starts
                        // switched on and defaults to the largest allowed amount as soon as the
                        // balance is known.
                        toggleToOn(findViewById<SwitchView>(R.id.proto_order_money_checkbox))
                    }
                })
    }

    /**
     * Handles taps for every clickable view on the page by comparing the view id.
     */
    fun onClick(view: View) {
        when (view.id) {
            // The amount editor opens only while the switch is on and the balance has loaded. Its
            // maximum is min(balance, maxMoney); for example, a balance of 30 and express money of
            // 12.5 allow at most 12.5. onEvent, tagged "edit_result", is what stores an entered
            // amount.
            R.id.proto_order_money_used -> {
                if (findViewById<SwitchView>(R.id.proto_order_money_checkbox).isOpened) {
                    userInfo?.apply {
                        CommonAlertDialog.builder(activity)
                                .setTitle(getString(R.string.left_money, (userInfo!!.money ?: 0.0).toString()))
                                .setMsg(getString(R.string.fill_in_deduction_amount))
                                .setTitleType(1)
                                .setEditModel(true)
                                .setEditInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                .setEditContent(if (intPutUseMoney == 0.0) "" else intPutUseMoney.toString().removeZero())
                                .setEditMax(Math.min(userInfo!!.money ?: 0.0, maxMoney))
                                .setPositiveButton(null)
                                .build().show()
                    }
                }
            }
            // Selecting a method changes only this payment; the saved default stays as it is.
            R.id.proto_order_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }
            R.id.proto_order_pay_ali_defalut -> {
                // Saves Alipay as the default (0) and swaps the marker views to match.
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = View.VISIBLE
            }
            // Each tap flips the panel between expanded and collapsed, and the matching animation
            // runs.
            R.id.proto_order_pay_button -> {
                showAllPayType = !showAllPayType
                if (showAllPayType) {
                    showBottomLayout()
                } else {
                    hideBottomLayout()
                }
            }
            R.id.proto_order_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            R.id.proto_order_pay_wechat_defalut -> {
                // Saves WeChat as the default (1) and swaps the marker views the other way.
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = View.GONE
            }
            R.id.proto_order_submit -> {
                // The subtraction is done in BigDecimal from the doubles' strings, so 12.5 - 12.5
                // gives exactly zero. When the whole express money is covered by the balance, the
                // user must confirm first; dismissing the dialog without confirming submits
                // nothing.
                if (maxMoney != 0.0 && BigDecimal(maxMoney.toString()).subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {
                    MessageDialog.Builder(activity)
                            .setMessage(R.string.full_balance_pay_confirm)
                            .setConfirm(R.string.confirm_and_pay)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    submit()
                                }
                            })
                            .show()
                } else {
                    submit()
                }
            }
        }
    }

    /**
     * Sends the order id and the deduction amount as text, for example "0.0" when nothing is
     * deducted. The request is tied to the activity's lifecycle, and the reply goes to dealResult.
     */
    private fun submit() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .depositPayExpress(order.id, intPutUseMoney.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<OrderReturn>(errorHandler) {
                    override fun onNext(t: OrderReturn) {
                        dealResult(t)
                    }
                })
    }

    /**
     * A goPay of 0 means nothing is left to pay online, so the page moves on at once. Otherwise a
     * signature is requested for the returned orderId, using the method selected at this moment.
     */
    private fun dealResult(t: OrderReturn) {
        if (t.goPay == 0) {
            jumpActivity()
        } else {
            if (weChatPayType) {
                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .weSign(t.orderId, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                            override fun onNext(model: WeChatPayModel) {
                                // Skips the payment if the activity's views are gone by the time
                                // the signature arrives.
                                findViewById<TextView>(R.id.proto_order_name) ?: return
                                wxPay(model)
                            }
                        })
            } else {
                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .aLiSign(t.orderId, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                            override fun onNext(t: String) {
                                findViewById<TextView>(R.id.proto_order_name) ?: return
                                aliPay(t)
                            }
                        })
            }
        }
    }

    /**
     * The listener is registered before pay() so that onPayResult receives this payment's outcome.
     */
    private fun wxPay(model: WeChatPayModel) {
        mWeChatPayEntry.model = model
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.activity = activity
        mWeChatPayEntry.pay()
    }

    /**
     * Same sequence as wxPay, with the signed order string as the model.
     */
    private fun aliPay(info: String) {
        mAliPayEntry.model = info
        mAliPayEntry.registerListener(this)
        mAliPayEntry.activity = activity
        mAliPayEntry.pay()
    }

    /**
     * Keeps both check marks, the selected name and the selected icon in line with weChatPayType.
     */
    private fun updatePayType() {
        findViewById<ImageView>(R.id.proto_order_pay_ali_checkbox).isSelected = !weChatPayType
        findViewById<ImageView>(R.id.proto_order_pay_wechat_checkbox).isSelected = weChatPayType
        findViewById<TextView>(R.id.proto_order_pay_select_name).text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        findViewById<ImageView>(R.id.proto_order_pay_select_icon).setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    /**
     * Over 300 ms, grows the pay-method panel from 65dp to 195dp by animating its layoutParams
     * with HeightEvaluator, while the toggle arrow rotates from 0 to 180 degrees.
     */
    private fun showBottomLayout() {
        val hEvaluator = HeightEvaluator(findViewById<LinearLayout>(R.id.proto_order_pay_layout))
        val beforeParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65))
        val afterParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195))

        val hAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_pay_layout), "layoutParams",
                hEvaluator, beforeParams, afterParams)

        val animatorSet = AnimatorSet()
        animatorSet.play(hAnimator)
        animatorSet.duration = 300
        animatorSet.start()

        val animator = ValueAnimator.ofFloat(0f, 180f)
        animator.duration = 300
        //修改动画监听值，拿到动画值实时更新
        animator.addUpdateListener { animation ->
            val currentAnimatorValue = animation.animatedValue as Float
            findViewById<ImageView>(R.id.proto_order_pay_button).rotation = currentAnimatorValue
        }
        animator.start()
    }

    /**
     * The reverse of showBottomLayout: the panel shrinks from 195dp to 65dp and the arrow rotates
     * back from 180 to 0 degrees.
     */
    private fun hideBottomLayout() {
        val hEvaluator = HeightEvaluator(findViewById<LinearLayout>(R.id.proto_order_pay_layout))
        val beforeParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195))
        val afterParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65))

        val hAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_pay_layout), "layoutParams",
                hEvaluator, beforeParams, afterParams)

        val animatorSet = AnimatorSet()
        animatorSet.play(hAnimator)
        animatorSet.duration = 300
        animatorSet.start()

        val animator = ValueAnimator.ofFloat(180f, 0f)
        animator.duration = 300
        //修改动画监听值，拿到动画值实时更新
        animator.addUpdateListener { animation ->
            val currentAnimatorValue = animation.animatedValue as Float
            findViewById<ImageView>(R.id.proto_order_pay_button).rotation = currentAnimatorValue
        }
        animator.start()
    }

    @Subscriber(tag = "edit_result")
    fun onEvent(result: String) {
        intPutUseMoney = result.toDouble()
        // Shows the amount still to pay, floored at zero; for example, express money 12.5 and a
        // deduction of 5 give "¥7.5".
        findViewById<TextView>(R.id.proto_order_submit).text = getString(R.string.pay_now1) +
                "\u00a5" + Math.max(0.0, BigDecimal(maxMoney.toString()).subtract(BigDecimal(intPutUseMoney.toString())).toDouble())
        // The raw result string is displayed underlined in red after the balance label.
        findViewById<TextView>(R.id.proto_order_money_used).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">\u00a5" + result + "</font></u>")
    }

    /**
     * If the balance is known, deducts min(balance, maxMoney) and refreshes the labels through
     * onEvent; for example, a balance of 30 and express money of 12.5 leave "¥0.0" to pay. Before
     * the balance loads, only the switch state changes.
     */
    override fun toggleToOn(view: SwitchView) {
        view.isOpened = true
        userInfo?.let {
            intPutUseMoney = Math.min(it.money ?: 0.0, maxMoney)
            onEvent(intPutUseMoney.toString())
        }
    }

    /**
     * Clears the deduction, so the submit label shows the full maxMoney and the balance label
     * loses its amount.
     */
    override fun toggleToOff(view: SwitchView) {
        view.isOpened = false
        intPutUseMoney = 0.0
        findViewById<TextView>(R.id.proto_order_submit).text = getString(R.string.pay_now1) +
                "\u00a5" + Math.max(0.0, BigDecimal(maxMoney.toString()).subtract(BigDecimal(intPutUseMoney.toString())).toDouble())
        findViewById<TextView>(R.id.proto_order_money_used).text = getString(R.string.use_balance)
    }

    /**
     * Both entries are unregistered before branching, whichever one paid. The branch follows
     * weChatPayType as it is when the result arrives.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String?) {
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        if (weChatPayType) {
            // WeChat result codes: 0 is success, -1 is an error and -2 is a user cancel; any other
            // code shows nothing.
            when (errCode) {
                -1 ->
                    //错误
                    showToast(this, R.string.wechat_pay_failed)
                0 -> {
                    //成功
                    jumpActivity()
                    showToast(this, R.string.wechat_pay_success)
                }
                -2 ->
                    //用户取消
                    showToast(this, R.string.wechat_pay_cancel)
            }
        } else {
            // For Alipay, only 9000 counts as success, and every other code shows the failure
            // toast.
            when (errCode) {
                9000 -> {
                    //成功
                    jumpActivity()
                    showToast(this, R.string.ali_pay_success)
                }
                else -> showToast(this, R.string.ali_pay_failed)
            }
        }
    }

    /**
     * Routes to the transfer page with a DepositInfo built from this order; orderMoney!! throws if
     * the order has no amount.
     */
    private fun jumpActivity() {
        ARouter.getInstance().build("/PAGE/product/new/transfer")
                .withObject("KEY_OTHER",
                        DepositInfo(
                                null,
                                order.id, order.orderCode,
                                order.pName ?: "",
                                order.skuProperties,
                                order.coverPic,
                                order.orderMoney!!,
                                null,
                                0,
                                null,
                                order.transRate))
                .navigation(activity, LoginNavigationCallbackImpl())
        // Closing after navigating means Back does not return to this payment page.
        finish()
    }

    /**
     * Created on first use, so a pay entry is only built when that method actually pays.
     */
    private val mAliPayEntry: AliPayEntry by lazy {
        AliPayEntry()
    }

    private val mWeChatPayEntry: WeChatPayEntry by lazy {
        WeChatPayEntry()
    }

    /**
     * Stays null until the balance request succeeds.
     */
    private var userInfo: UserInfo? = null
    /**
     * The balance deduction currently chosen, sent as text by submit; it is 0.0 when the switch is
     * off.
     */
    private var intPutUseMoney = 0.0
    /**
     * Upper limit for the deduction, taken from the order's expressMoney in initData.
     */
    private var maxMoney = 0.0

    /**
     * Must be injected before initData, which reads it right away.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var order: OrderDetail

    /**
     * The persisted default pay method read from "SP_Pay_Type".
     */
    private var defaultPayType = 0

    /**
     * true means WeChat Pay is selected, false means Alipay; it decides both the signature request
     * and how onPayResult reads result codes.
     */
    private var weChatPayType = false
    /**
     * Whether the pay-method panel is currently expanded.
     */
    private var showAllPayType = false
}
