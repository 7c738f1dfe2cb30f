/*
 * Runs the checkout screen for a lottery-style product. The product and buy count come in through
 * router injection, and the screen shows the price. It then loads the coupon discount and the
 * user's balance in parallel and works out the amount left to pay after coupon and balance.
 * Submitting creates the order; if the server reports that payment is still needed, it fetches a
 * signature and launches WeChat or Alipay. intPutUseMoney, mCouponAmount and mUserInfo feed every
 * price calculation. The balance-edit dialog returns its value through the EventBus tag
 * "money_result" to onMoneyEvent, and the deduction logic waits until both loads have finished.
 */
package com.dralania.mokeng.module.product

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.ReduceDetailDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.bounty_activity_order.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import java.math.BigDecimal

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * The activity is its own balance-switch listener and its own payment-result listener, so switch
 * toggles and payment outcomes both come back to this class.
 */
@Route(path = "/PAGE/product/bounty/order")
class BountyOrderActivity : MySupportActivity<IPresenter>(), SwitchView.OnStateChangedListener, OnPayListener {
    override fun initView(savedInstanceState: Bundle?) = R.layout.bounty_activity_order

    /**
     * Must be injected under KEY_OBJECT; initData closes the screen at once when it is missing,
     * and every price below reads presentPrice from it.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var detail: LuckDetail
    /**
     * Defaults to 1 when KEY_ATTACH is absent; every total multiplies the unit price by this
     * value.
     */
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var buyCounts = 1      //购买数量
    /**
     * Filled by getMoney in request; its money is the default cap for the balance deduction and is
     * force-unwrapped when that cap is used.
     */
    private var mUserInfo: UserInfo? = null
    /**
     * Filled by couponAmount in request; discountAmount is subtracted from every total, and a
     * non-null frozenMoney both replaces the balance as the cap and locks the amount against edits
     * or switching off.
     */
    private var mCouponAmount: CouponAmount? = null
    /**
     * Set only when the created order still needs payment.
     */
    private var mOrderReturn: OrderReturn? = null
    /**
     * Both payment entries are created on first use; this activity registers with them just before
     * paying and unregisters in onPayResult.
     */
    private val mAliPayEntry: AliPayEntry by lazy {
        AliPayEntry.getInstance()
    }
    private val mWeChatPayEntry: WeChatPayEntry by lazy {
        WeChatPayEntry.getInstance()
    }
    /**
     * Balance currently applied to the order; it is 0.0 while the switch is off and is otherwise
     * kept at or below both the cap and the amount still owed.
     */
    private var intPutUseMoney = 0.00
    /**
     * Stays false until updateCouponMoney first switches the deduction on by itself; after that,
     * later calls only re-clamp the existing amount.
     */
    private var moneyCheckBoxOpened = false
    private var showAllPayType = false           //是否展开所有支付方式
    private var defaultPayType = 0           //0表示支付宝，1表示微信
    /**
     * Only type 1 shows the balance and payment sections, and only type 1 makes createOrder send a
     * request.
     */
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type = 0           //1表示模坑赏

    override fun initData(savedInstanceState: Bundle?) {
        // Without an injected product nothing can be priced, so the screen closes before touching
        // any view.
        if (!::detail.isInitialized) {
            finish()
            return
        }
        header_title.text = getString(R.string.check_order)
        header_left.setOnClickListener { finish() }

        bounty_order_name.text = detail.name
        bounty_order_price.text = removeZero("¥${detail.presentPrice}")   //单价
        // Multiplies through BigDecimal built from the price string, so a price of 9.9 with 3
        // items gives 29.7 rather than a binary-float product.
        bounty_order_price2.text = removeZero("¥${BigDecimal(detail.presentPrice.toString()).multiply(BigDecimal(buyCounts))}")
        bounty_order_count.text = buyCounts.toString()                       //购买数量
        bounty_order_type.text = if (type == 1) getString(R.string.moc_lottery) else getString(R.string.first_lottery)
        bounty_order_tips.text = getString(R.string.lottery_tips, if (type == 1) getString(R.string.moc_lottery) else getString(R.string.first_lottery))
        bounty_order_agreement.text = if (type == 1) "模坑赏服务协议" else "模坑钻石使用协议"
        //商品图片
        GlideArms.with(activity).load((detail.skuList[0] as LuckType).skuPicture).into(bounty_order_pic)
        proto_order_money_layout.visibility = if (type == 1) View.VISIBLE else View.GONE
        proto_order_pay_layout.visibility = if (type == 1) View.VISIBLE else View.GONE

        //是否使用魔币抵扣
        proto_order_money_checkbox.setOnStateChangedListener(this)
        proto_order_money_used.text = getString(R.string.use_balance)
        // Starts the parallel coupon and balance loads; the deduction UI is filled in only after
        // both arrive.
        request()

        // The flag is written by a successful submit, so the agreement stays ticked on later
        // visits.
        if (DataHelper.getIntergerSF(activity, "SP_Protocol_Bounty") == 1) {
            bounty_order_checkbox.isSelected = true
        }
    }

    override fun initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .statusBarDarkFont(true)
            .fitsLayoutOverlapEnable(true)
            .statusBarView(R.id.view)
            .navigationBarColor(R.color.black)
            .init()
    }

    /**
     * Single click handler that routes by view id.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.bounty_order_submit -> {
                // Submitting is blocked until the agreement is ticked, and the tick is persisted
                // only after this check passes.
                if (!bounty_order_checkbox.isSelected) {
                    showToast(this, R.string.agree_to_pay_agreement_first)
                    return
                }
                DataHelper.setIntergerSF(activity, "SP_Protocol_Bounty", 1)
                //减去优惠券
                val toBePaid =
                    BigDecimal((detail.presentPrice * buyCounts).toString()).subtract(
                        BigDecimal((mCouponAmount?.discountAmount
                            ?: 0.0).toString()
                        )
                    )
                    .subtract(BigDecimal(intPutUseMoney.toString()))
                //余额支付全款且需二次确认
                if (toBePaid.compareTo(BigDecimal.ZERO) == 0) {
                    // The order is created only from onConfirm; dismissing the dialog leaves
                    // nothing submitted.
                    MessageDialog.Builder(activity)
                        .setMessage(R.string.full_balance_pay_confirm)
                        .setConfirm(R.string.confirm_and_pay)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                createOrder()
                            }
                        })
                        .show()
                } else {
                    createOrder()
                }
            }
            R.id.bounty_order_checkbox -> {
                // The agreement box is tracked through isSelected, which is the state the submit
                // check reads.
                bounty_order_checkbox.isSelected = !bounty_order_checkbox.isSelected
            }
            R.id.bounty_order_agreement -> {
                ARouter.getInstance()
                    .build("/PAGE/base/web").withString(
                        "KEY_URL",
                        "https://shop.example/${if (type == 1) "agreements/mksAgreement.html" else "agreements/rechargeAgreement.html"}"
                    )
                    .navigation()
            }
            R.id.bounty_order_coupon_layout -> {
                // The breakdown dialog opens only once the coupon has loaded and actually carries
                // a discount.
                mCouponAmount?.let {
                    //有使用优惠券
                    if (it.discountAmount != null) {
                        ReduceDetailDialog.newInstance(it).show(supportFragmentManager, "Dialog_Reduce_Detail")
                    }
                }
            }
            R.id.proto_order_money_used -> {
                //金额已经被锁定
                if (mCouponAmount?.frozenMoney != null) {
                    showToast(this, R.string.amount_confirmed_cannot_modified)
                    return
                }
                // Editing is offered only while the switch is on; a tap while it is off does
                // nothing.
                if (proto_order_money_checkbox.isOpened) {
                    // Example: balance 50 with 30 still owed after the coupon caps the input at
                    // 30; the dialog posts the entered value under "money_result", which
                    // onMoneyEvent receives.
                    val toBePaid =
                        BigDecimal((detail.presentPrice * buyCounts).toString()).subtract(
                            BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString())
                        )

                    mUserInfo?.let {
                        CommonAlertDialog.builder(activity)
                            .setTitle(getString(R.string.left_money, it.money.toString()))
                            .setMsg(getString(R.string.fill_in_deduction_amount))
                            .setTitleType(1)
                            .setEditModel(true)
                            .setEditInputType(8194)
                            .setEditContent(if (intPutUseMoney == 0.0) "" else removeZero(intPutUseMoney.toString()))
                            .setEditMax(minOf(it.money!!, toBePaid.toDouble()))
                            //on event bus type
                            .setEditEventTag("money_result")
                            .setPositiveButton(null)
                            .build()
                            .show()
                    }
                }
            }
            // Both rows only flip weChatPayType and refresh the checkboxes; createOrder reads the
            // flag when it chooses a signing call.
            R.id.proto_order_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }
            R.id.proto_order_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            R.id.proto_order_pay_button -> {
                // Each tap alternates between expanding and collapsing the payment list.
                showAllPayType = !showAllPayType
                when (showAllPayType) {
                    true -> showBottomLayout()
                    else -> hideBottomLayout()
                }
            }
            R.id.proto_order_pay_ali_defalut -> {
                // Stores 0 under SP_Pay_Type and swaps which of the two rows shows its tip and
                // which shows its set-default control; the WeChat branch below mirrors this with
                // 1.
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                proto_order_pay_ali_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_ali_defalut.visibility = View.GONE
                proto_order_pay_wechat_defalut_tips.visibility = View.GONE
                proto_order_pay_wechat_defalut.visibility = View.VISIBLE
            }
            R.id.proto_order_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                proto_order_pay_ali_defalut_tips.visibility = View.GONE
                proto_order_pay_ali_defalut.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut.visibility = View.GONE
            }
        }
    }

    private fun createOrder() {
        // Returns silently when the product has no id.
        val id = detail.id ?: return
        if (type == 1) {
            repositoryManager.obtainRetrofitService(
                ProductService::class.java
            )
                .luckMK(id, buyCounts, 0, intPutUseMoney)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object :
                    ProgressSubscriber<OrderReturn>(activity, errorHandler) {
                    override fun onNext(orderReturn: OrderReturn) {
                        super.onNext(orderReturn)
                        //是否需要支付
                        if (orderReturn.goPay == 1) {
                            mOrderReturn = orderReturn
                            WeChatPayEntry.getInstance()
                                .notifyResult(-9876, "")
                            // WeChat signing returns a payment model and Alipay signing returns a
                            // sign string; both are requested with the order id and 0.
                            if (weChatPayType) {
                                repositoryManager.obtainRetrofitService(
                                    UserService::class.java
                                )
                                    .weSign(
                                        orderReturn.id,
                                        0
                                    )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map { it.result }
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BountyOrderActivity))
                                    .subscribe(object :
                                        ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                                        override fun onNext(payModel: WeChatPayModel) {
                                            wxPay(payModel)
                                        }
                                    })
                            } else {
                                repositoryManager.obtainRetrofitService(
                                    UserService::class.java
                                )
                                    .aLiSign(
                                        orderReturn.id,
                                        0
                                    )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map { it.result }
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BountyOrderActivity))
                                    .subscribe(object :
                                        ErrorHandleSubscriber<String>(errorHandler) {
                                        override fun onNext(sign: String) {
                                            aliPay(sign)
                                        }
                                    })
                            }
                        } else {
                            // A settled order gets the same BlindBoxEvent(1) on TAG_BlindBox as a
                            // successful payment, then the screen closes.
                            EventBus.getDefault()
                                .post(
                                    BlindBoxEvent(1),
                                    "TAG_BlindBox"
                                )
                            finish()
                        }
                    }
                })
        }
    }

    private fun request() {
        // Merges the two calls, so onNext sees each result separately as Any and the order in
        // which they arrive does not matter; detail.id is force-unwrapped here.
        Observable.merge<Any>(
            repositoryManager.obtainRetrofitService(
                CommonService::class.java
            ).couponAmount(mapOf("buyCounts" to buyCounts, "pId" to detail.id!!))
                .map { it.result },
            repositoryManager.obtainRetrofitService(
                UserService::class.java
            ).getMoney().map { it.result })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object :
                ProgressSubscriber<Any>(activity, errorHandler) {
                override fun onNext(any: Any) {
                    super.onNext(any)
                    // Results are told apart by type, and each one fills only its own field.
                    if (any is UserInfo) {
                        mUserInfo = any
                    } else if (any is CouponAmount) {
                        mCouponAmount = any
                    }

                    // Waits until both results are present, so updateCouponMoney can rely on the
                    // coupon being set.
                    if (mUserInfo == null || mCouponAmount == null) return
                    updateCouponMoney()
                }
            })
    }

    /**
     * 默认支付宝 微信
     */
    private var weChatPayType = false

    /**
     * Keeps both checkboxes, the label and the icon in step with weChatPayType.
     */
    private fun updatePayType() {
        proto_order_pay_ali_checkbox.isSelected = !weChatPayType
        proto_order_pay_wechat_checkbox.isSelected = weChatPayType
        proto_order_pay_select_name.text =
            getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        proto_order_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    private fun showBottomLayout() {
        // Animates the layoutParams height from 65dp to 195dp over 300 ms through HeightEvaluator,
        // with width kept at match-parent (-1).
        val evaluator: TypeEvaluator<*> = HeightEvaluator(proto_order_pay_layout)
        val start = ViewGroup.LayoutParams(-1, dp2px(65))
        val end = ViewGroup.LayoutParams(-1, dp2px(195))
        val animator = ObjectAnimator.ofObject(proto_order_pay_layout, "layoutParams", evaluator, start, end)
        AnimatorSet().apply {
            play(animator)
            duration = 300
            this.start()
        }
        // Rotates the toggle arrow from 0 to 180 degrees over the same 300 ms, so the arrow and
        // the height finish together.
        val animator_view = ValueAnimator.ofFloat(0f, 180f)
        animator_view.duration = 300
        animator_view.addUpdateListener { valueAnimator -> proto_order_pay_button.rotation = valueAnimator.animatedValue as Float }
        animator_view.start()
    }

    private fun hideBottomLayout() {
        // Reverse of showBottomLayout: the height shrinks from 195dp to 65dp while the arrow turns
        // back from 180 to 0.
        val evaluator: TypeEvaluator<*> = HeightEvaluator(proto_order_pay_layout)
        val start = ViewGroup.LayoutParams(-1, dp2px(195))
        val end = ViewGroup.LayoutParams(-1, dp2px(65))
        val animator = ObjectAnimator.ofObject(proto_order_pay_layout, "layoutParams", evaluator, start, end)
        AnimatorSet().apply {
            play(animator)
            duration = 300
            this.start()
        }
        val animator_view = ValueAnimator.ofFloat(180f, 0f)
        animator_view.duration = 300
        animator_view.addUpdateListener { valueAnimator -> proto_order_pay_button.rotation = valueAnimator.animatedValue as Float }
        animator_view.start()
    }

    /**
     * The coupon line shows either the discount in red or a not-available text; for type 1 it then
     * shows the balance and sets up the deduction.
     */
    fun updateCouponMoney() {
        val toBePaid =
            BigDecimal((detail!!.presentPrice * buyCounts).toString()).subtract(
                BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString())
            )
        if (mCouponAmount!!.discountAmount != null) {
            bounty_order_coupon.text = "-¥" + mCouponAmount!!.discountAmount
            bounty_order_coupon.setTextColor(resources.getColor(R.color.custom_red))
            bounty_order_coupon_image.visibility = View.VISIBLE
        } else {
            bounty_order_coupon.text = getString(R.string.not_available)
            bounty_order_coupon.setTextColor(resources.getColor(R.color.custom_black))
            bounty_order_coupon_image.visibility = View.GONE
        }
        // The balance section is hidden for other types, so the method stops here.
        if (type != 1) return
        proto_order_money_total.text = resources.getString(
            R.string.left_money,
            if (mUserInfo?.money == null) "0.0" else removeZero(mUserInfo?.money.toString()) ?: "0.0"
        )

        //默认勾选使用魔币抵扣
        if (!moneyCheckBoxOpened) {
            val channel = CommonUtils.getChannel(this)
            if (channel != null && channel.startsWith("promotion")) {
                //推广渠道包默认不使用余额
                intPutUseMoney = 0.0
                bounty_order_price2.text = "¥${BigDecimal((detail!!.presentPrice * buyCounts).toString())
                    .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))}"
                proto_order_money_used.text = getString(R.string.use_balance)
            } else {
                moneyCheckBoxOpened = true
                toggleToOn(proto_order_money_checkbox)
            }
        } else {
            // Re-clamps the current amount. Example: no frozen money, balance 40, owed 25, current
            // 30 gives min(min(40, 25), 30) = 25.
            intPutUseMoney = minOf(
                minOf(mCouponAmount?.frozenMoney ?: mUserInfo!!.money!!, toBePaid.toDouble()),
                intPutUseMoney
            )
            onMoneyEvent(intPutUseMoney.toString())
        }
    }

    /**
     * Switching on applies min(frozen money or balance, amount owed). For example, a balance of
     * 100 against 29.7 owed applies 29.7; onMoneyEvent then refreshes the labels.
     */
    override fun toggleToOn(view: SwitchView) {
        val channel = CommonUtils.getChannel(this)
        //推广渠道包需先确认
        if (channel != null && channel.startsWith("promotion")) {
            MessageDialog.Builder(activity)
                .setMessage("模坑赏寄售金额将退回到钻石中")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        view.isOpened = true
                        mUserInfo?.let {
                            val toBePaid =
                                BigDecimal((detail!!.presentPrice * buyCounts).toString()).subtract(
                                    (BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
                                )
                            view.isOpened = true
                            intPutUseMoney = minOf(
                                (mCouponAmount?.frozenMoney ?: it.money!!),
                                toBePaid.toDouble()
                            )
                            onMoneyEvent(intPutUseMoney.toString())
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        view.isOpened = false
                    }
                })
                .show()
        } else {
            // When the balance has not loaded yet, the switch turns on but the applied amount
            // stays as it was.
            view.isOpened = true
            mUserInfo?.let {
                val toBePaid =
                    BigDecimal((detail!!.presentPrice * buyCounts).toString()).subtract(
                        (BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
                    )
                view.isOpened = true
                intPutUseMoney = minOf((mCouponAmount?.frozenMoney ?: it.money!!), toBePaid.toDouble())
                onMoneyEvent(intPutUseMoney.toString())
            }
        }
    }

    override fun toggleToOff(view: SwitchView) {
        // A frozen amount cannot be released, so the switch is forced back on.
        if (mCouponAmount?.frozenMoney != null) {
            showToast(this, R.string.amount_confirmed_cannot_modified)
            view.isOpened = true
            return
        }
        view.isOpened = false
        // Clears the deduction and restores the total to the price after the coupon only.
        intPutUseMoney = 0.0
        bounty_order_price2.text =
            "¥${BigDecimal((detail!!.presentPrice * buyCounts).toString()).subtract(
                (BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
            )}"
        proto_order_money_used.text = getString(R.string.use_balance)
    }

    //接受Eventbus参数
    @Subscriber(tag = "money_result")
    fun onMoneyEvent(event: String) {
        intPutUseMoney = event.toDouble()
        val toBePaid =
            BigDecimal((detail!!.presentPrice * buyCounts).toString()).subtract(
                (BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
            )

        proto_order_money_used.text =
            Html.fromHtml(
                getString(R.string.use_balance) + "<u><font color=\"#E5372A\">" + "¥" + event + "</font></u>"
            )

        // The displayed total never goes below zero. Example: 29.7 owed with 10 applied shows
        // ¥19.7.
        bounty_order_price2.text =
            "¥${maxOf(
                0.0,
                toBePaid.subtract(BigDecimal(intPutUseMoney.toString())).toDouble()
            )}"
    }

    /**
     * 微信支付
     */
    internal fun wxPay(model: WeChatPayModel) {
        // The listener is registered before pay() so that the result reaches onPayResult.
        mWeChatPayEntry.setModel(model)
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.setActivity(activity)
        mWeChatPayEntry.pay()
    }

    /**
     * 阿里支付
     */
    internal fun aliPay(info: String?) {
        // Same sequence as wxPay, with the Alipay sign string as the model.
        mAliPayEntry.setModel(info)
        mAliPayEntry.registerListener(this)
        mAliPayEntry.setActivity(activity)
        mAliPayEntry.pay()
    }

    override fun onPayResult(type: Int, errCode: Int, result: String?) {
        // Unregisters from both entries first, so each payment attempt delivers its result only
        // once.
        mAliPayEntry.unregisterListener(this)
        mWeChatPayEntry.unregisterListener(this)
        if (type == 1) {
            // For type 1, 0 posts BlindBoxEvent and closes the screen, -1 and -2 show the failure
            // and cancel toasts, and any other code is ignored.
            when (errCode) {
                -1 -> showToast(this, R.string.wechat_pay_failed)
                -2 -> showToast(this, R.string.wechat_pay_cancel)
                0 -> {
                    EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
                    finish()
                }
            }
        } else if (type == 0) {
            // For type 0, only 9000 counts as success; every other code shows the failure toast
            // and keeps the screen open.
            if (errCode == 9000) {
                EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
                finish()
            } else {
                showToast(this, R.string.ali_pay_failed)
            }
        }
    }
}
