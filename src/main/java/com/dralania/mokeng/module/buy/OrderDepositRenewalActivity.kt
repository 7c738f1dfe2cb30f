/*
 * Renews the deposit on an order: it shows the monthly deposit and overdue charges, loads the
 * user's balance, lets the user deduct part of that balance, and submits the renewal. The order
 * arrives through route injection. initData then fills the views and requests the balance. When
 * the balance arrives, toggleToOn and onEvent set intPutUseMoney and refresh the amount still to
 * pay. submit sends that deduction, and dealResult either finishes or fetches a signed payload for
 * WeChat or Alipay, depending on weChatPayType. That same flag later decides how onPayResult reads
 * the returned error code.
 */
package com.dralania.mokeng.module.buy

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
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
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * Reached through this route path; the caller passes the order as the "KEY_OBJECT" extra, which is
 * injected into order.
 */
@Route(path = "/PAGE/order/deposit/renewal")
class OrderDepositRenewalActivity : MySupportActivity<IPresenter>(), SwitchView.OnStateChangedListener, OnPayListener {

    @Autowired(name = "KEY_OBJECT")
    lateinit var order: OrderDetail
    /**
     * Loaded from the "SP_Pay_Type" preference; only the value 1 selects WeChat, and any other
     * stored value is handled as Alipay.
     */
    private var defaultPayType = 0//0:支付宝 1.微信
    /**
     * Flipped on each tap of the expand button; it decides whether the panel grows or shrinks
     * next, so it must match the panel's current height.
     */
    private var showAllPayType = false//是否展示选择付款方式
    /**
     * Current channel. dealResult reads it to pick the signing request, and onPayResult reads it
     * to choose which error-code table applies.
     */
    private var weChatPayType = false//是否微信支付
    /**
     * Total due before any balance deduction. It is also the upper limit for the deduction, and
     * the amount left to pay is measured from it.
     */
    private var maxMoney=BigDecimal.ZERO//最多可以使用的余额
    /**
     * Balance amount that submit sends to the server; it is 0.0 while the switch is off and is set
     * by toggleToOn and onEvent.
     */
    private var intPutUseMoney=0.0//最终使用的余额
    /**
     * Null until the balance request returns; while null, the deduction dialog does not open and
     * toggleToOn leaves the deduction unchanged.
     */
    private var userInfo:UserInfo? = null//用户余额信息
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.order_detail_deposit_renewal
    }


    override fun initData(savedInstanceState: Bundle?) {
        // Finishes before touching any view or order field when routing supplied no order, because
        // reading an uninitialized lateinit property throws.
        if (!this::order.isInitialized){
            finish()
            return
        }
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.fill_in_shipping_information)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }

        findViewById<TextView>(R.id.deposit_renewal_money_tips).text = "（¥${order.monthDepositMoney.toString().removeZero()}/30天）"
        findViewById<TextView>(R.id.deposit_renewal_money).text = "+¥${order.monthDepositMoney.toString().removeZero()}"
        findViewById<TextView>(R.id.deposit_renewal_overdue_explain).text = order.overdueExplain
        findViewById<TextView>(R.id.deposit_renewal_overdue).text = "+¥${order.overdueMoney.toString().removeZero()}"


        // Badges follow the saved default: the "default" tip shows on the saved channel and the
        // "set as default" link shows on the other one.
        defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")
        findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE//默认支付（支付宝）
        findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE//设置为默认支付（支付宝）
        findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE//默认支付（微信）
        findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE//设置为默认支付（微信）
        // The initial selection follows the saved default, but the user can still switch channels
        // for this payment alone.
        weChatPayType = defaultPayType == 1
        updatePayType()//更新支付方式

        GlideArms.with(activity).load(order.coverPic).into(findViewById<ImageView>(R.id.proto_order_pic))
        findViewById<TextView>(R.id.proto_order_name).text = order.pName
        findViewById<TextView>(R.id.proto_order_sku_properties).text = order.skuProperties
        findViewById<FontTextView>(R.id.proto_order_price).text = "¥${order.orderMoney}"
        findViewById<SwitchView>(R.id.proto_order_money_checkbox).setOnStateChangedListener(this)

        // Built from the string forms through BigDecimal so the sum has no binary rounding, e.g.
        // 30 + 5.5 gives exactly 35.5. It must be set here because the balance callback caps the
        // deduction with it.
        maxMoney=BigDecimal(order.monthDepositMoney.toString()).add(BigDecimal(order.overdueMoney.toString()))
        repositoryManager.obtainRetrofitService(UserService::class.java)//获取余额
                .getMoney()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
                    override fun onNext(t: UserInfo) {
                        super.onNext(t)
                        // Skips the update when the view lookup returns null, so a late response
                        // does not write to a missing view.
                        if (findViewById<TextView>(R.id.proto_order_money_total) == null) return
                        userInfo=t
                        // Falls back to "0.0" when the server returns no money value.
                        findViewById<TextView>(R.id.proto_order_money_total).text = resources.getString(R.string.left_money, t.money?.toString()?.removeZero()?:"0.0")
                        // Turns the switch on once the balance is known, so the largest allowed
                        // deduction is applied by default.
                        toggleToOn(findViewById<SwitchView>(R.id.proto_order_money_checkbox))
                    }
                })
    }

    /**
     * Dispatches taps by view id; ids not listed here are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.proto_order_money_used -> {//使用余额
                val switchView = findViewById<SwitchView>(R.id.proto_order_money_checkbox)
                // The dialog opens only while the switch is on and the balance is loaded. Its cap
                // is the smaller of balance and maxMoney, e.g. balance 50 and maxMoney 35.5 give a
                // cap of 35.5. The field starts blank when the deduction is 0.0.
                if (switchView.isOpened) {
                    userInfo?.also {
                        CommonAlertDialog.builder(activity).setTitle(getString(R.string.left_money, it.money.toString())).setMsg(getString(R.string.fill_in_deduction_amount)).setTitleType(1).setEditModel(true).setEditInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
                                .setEditContent(if (intPutUseMoney==0.0) "" else intPutUseMoney.toString().removeZero()).setEditMax(minOf(it.money,maxMoney.toDouble())).setPositiveButton(null).build().show()
                    }
                }
            }
            R.id.proto_order_pay_ali_checkbox_layout -> {//使用支付宝支付
                weChatPayType = false
                updatePayType()
            }
            // Saves Alipay as the default for later visits and swaps the badges; the current
            // selection in weChatPayType stays as it is.
            R.id.proto_order_pay_ali_defalut -> {//支付宝默认支付
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = View.VISIBLE
            }
            R.id.proto_order_pay_wechat_checkbox_layout -> {//使用微信支付
                weChatPayType = true
                updatePayType()
            }
            // Saves WeChat as the default and swaps the badges in the same way, without changing
            // the current selection.
            R.id.proto_order_pay_wechat_defalut -> {//微信默认支付
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = View.GONE
            }
            R.id.proto_order_pay_button -> {//展开支付方式
                showAllPayType=!showAllPayType
                if (showAllPayType) {
                    showBottomLayout()
                } else {
                    hideBottomLayout()
                }
            }
            R.id.proto_order_submit -> {//提交订单
                // A difference of zero means the balance covers everything, so the user must
                // confirm first. compareTo is used because BigDecimal.equals also compares scale,
                // and 35.5 would not equal 35.50.
                if (maxMoney.subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO)==0){
                    MessageDialog.Builder(activity).setMessage(R.string.full_balance_pay_confirm)
                            .setConfirm(R.string.confirm_and_pay)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    submit()
                                }
                            })
                            .show()
                }else{
                    submit()
                }
            }
        }
    }

    /**
     * Sends the order id and the deduction as a string. The lifecycle binding drops the result
     * once the activity is destroyed.
     */
    private fun submit(){
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderDepositRenewal(order.id,intPutUseMoney.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle<OrderReturn>(this as Lifecycleable))
                .subscribe(object : ErrorHandleSubscriber<OrderReturn>(errorHandler) {
                    override fun onNext(result: OrderReturn) = dealResult(result)
                })
    }

    private fun dealResult(result: OrderReturn) {
        // goPay 0 means the deduction settled the renewal. Otherwise the returned orderId is
        // signed for the chosen channel and the payload goes to the payment SDK entry.
        if (result.goPay==0) {//无需再支付
            showToast(this,R.string.renewal_success)
            finish()
        } else {//跳转到微信\支付宝支付
            if (weChatPayType) {
                repositoryManager.obtainRetrofitService(UserService::class.java).weSign(result.orderId, 6)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { t -> t.result }
                        .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                            override fun onNext(payModel: WeChatPayModel) {
                                // Returns early if the views are gone by the time the signature
                                // arrives.
                                if (findViewById<TextView>(R.id.proto_order_name) == null) return
                                wxPay(payModel)
                            }
                        })
            } else {//支付宝支付
                repositoryManager.obtainRetrofitService(UserService::class.java).aLiSign(result.orderId, 6)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { t -> t.result }
                        .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                            override fun onNext(orderId: String) {
                                if (findViewById<TextView>(R.id.proto_order_name) == null) return
                                aliPay(orderId)
                            }
                        })
            }
        }
    }


    /**
     * The listener is registered before pay() so the payment result reaches onPayResult, which
     * unregisters it again.
     */
    private fun wxPay(model: WeChatPayModel) {
        mWeChatPayEntry.setModel(model)
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.setActivity(activity)
        mWeChatPayEntry.pay()
    }

    private fun aliPay(info: String?) {//支付宝支付
        mAliPayEntry.setModel(info)
        mAliPayEntry.registerListener(this)
        mAliPayEntry.setActivity(activity)
        mAliPayEntry.pay()
    }

    /**
     * Keeps the two checkboxes mutually exclusive and makes the collapsed summary row show the
     * chosen channel's name and icon.
     */
    private fun updatePayType() {
        findViewById<ImageView>(R.id.proto_order_pay_ali_checkbox).isSelected = !weChatPayType
        findViewById<ImageView>(R.id.proto_order_pay_wechat_checkbox).isSelected = weChatPayType
        findViewById<TextView>(R.id.proto_order_pay_select_name).text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        findViewById<ImageView>(R.id.proto_order_pay_select_icon).setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    /**
     * Grows the panel's layoutParams height from 65dp to 195dp through HeightEvaluator. Over the
     * same 300 ms, the arrow rotates from 0 to 180 degrees.
     */
    private fun showBottomLayout() {//展开底部列表
        val startEvaluator: TypeEvaluator<ViewGroup.LayoutParams> = HeightEvaluator(findViewById(R.id.proto_order_pay_layout))
        val startValue = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65))
        val endValue = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195))
        val objectAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_pay_layout), "layoutParams",
                startEvaluator, startValue, endValue)
        val animatorSet = AnimatorSet()
        animatorSet.play(objectAnimator)
        animatorSet.duration = 300
        animatorSet.start()
        val anim = ValueAnimator.ofFloat(0f, 180f)
        anim.duration = 300
        anim.addUpdateListener {
            val currentValue = it.animatedValue as Float
            findViewById<ImageView>(R.id.proto_order_pay_button).rotation=currentValue
        }
        anim.start()

    }

    /**
     * Mirror of showBottomLayout: 195dp back to 65dp, and the arrow turns from 180 back to 0
     * degrees.
     */
    private fun hideBottomLayout() {//关闭底部列表
        val startEvaluator: TypeEvaluator<ViewGroup.LayoutParams> = HeightEvaluator(findViewById(R.id.proto_order_pay_layout))
        val startValue = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195))
        val endValue = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65))
        val objectAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_pay_layout), "layoutParams",
                startEvaluator, startValue, endValue)
        val animatorSet = AnimatorSet()
        animatorSet.play(objectAnimator)
        animatorSet.duration = 300
        animatorSet.start()
        val anim = ValueAnimator.ofFloat(180f, 0f)
        anim.duration = 300
        anim.addUpdateListener {
            val currentValue = it.animatedValue as Float
            findViewById<ImageView>(R.id.proto_order_pay_button).rotation=currentValue
        }
        anim.start()
    }

    @Subscriber(tag = "edit_result")
    fun onEvent(event: String) {
        // The remaining amount is clamped at zero, e.g. maxMoney 35.5 minus 20 shows 15.5, while a
        // deduction of 40 shows 0.0. The raw event string is shown underlined in red as the
        // deduction.
        intPutUseMoney=event.toDouble()
        findViewById<FontTextView>(R.id.proto_order_submit).text = getString(R.string.pay_now1) + "¥${maxOf(0.0,maxMoney.subtract(BigDecimal(intPutUseMoney.toString())).toDouble())}"
        findViewById<TextView>(R.id.proto_order_money_used).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥$event</font></u>")//使用余额
    }

    /**
     * Opens the switch and sets the deduction to min(balance, maxMoney), then reuses onEvent to
     * refresh both labels.
     */
    override fun toggleToOn(view: SwitchView) {
        view.isOpened = true
        userInfo?.also {
            intPutUseMoney=minOf(it.money,maxMoney.toDouble())
            onEvent(intPutUseMoney.toString())
        }
    }

    /**
     * Resets the deduction to zero, so the button shows the full maxMoney again and the balance
     * label loses its amount.
     */
    override fun toggleToOff(view: SwitchView) {
        view.isOpened = false
        intPutUseMoney=0.0
        findViewById<FontTextView>(R.id.proto_order_submit).text = getString(R.string.pay_now1) + "¥${maxOf(0.0,maxMoney.subtract(BigDecimal(intPutUseMoney.toString())).toDouble())}"
        findViewById<TextView>(R.id.proto_order_money_used).text = getString(R.string.use_balance)//使用余额
    }


    /**
     * Created on first use, which may be the unregister call in onPayResult even when WeChat was
     * used.
     */
    private val mAliPayEntry: AliPayEntry by lazy {//支付宝支付
        AliPayEntry()
    }


    private val mWeChatPayEntry: WeChatPayEntry by lazy {//微信支付
        WeChatPayEntry()
    }

    /**
     * Both entries are unregistered, whichever one paid. The WeChat codes are 0 success, -1
     * failure and -2 cancel, and any other code does nothing. For Alipay, only 9000 counts as
     * success and every other code shows the failure message.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String?) {//支付后的返回
        mAliPayEntry.unregisterListener(this)
        mWeChatPayEntry.unregisterListener(this)
        if (weChatPayType) {
            when (errCode) {
                0 -> {
                    finish()
                    showToast(this,R.string.wechat_pay_success)
                }
                -1 -> {
                    showToast(this,R.string.wechat_pay_failed)
                }
                -2 -> {
                    showToast(this,R.string.wechat_pay_cancel)
                }
            }
        } else {
            when (errCode) {
                9000 -> {
                    finish()
                    showToast(this,R.string.ali_pay_success)
                }
                else -> {
                    showToast(this,R.string.ali_pay_failed)
                }
            }
        }
    }

}
