/*
 * Shows a bottom-sheet purchase dialog for one LuckDetail item. The user picks a quantity of 1, 3
 * or 10, can apply account balance with a switch, and chooses a payment channel. request() fetches
 * the coupon and the user's balance in parallel. Once both are held, updateCouponMoney() fills the
 * coupon row and the balance, then either switches the balance on or re-clamps the applied amount.
 * Every amount comes from presentPrice × buyCounts − discountAmount, with intPutUseMoney as the
 * balance applied. createOrder() submits the order and, if payment is still due, fetches a signed
 * request for the selected channel, whose outcome returns through onPayResult; a completed
 * purchase posts BlindBoxEvent(1) on "TAG_BlindBox" and dismisses.
 */
package com.dralania.mokeng.module.lucky

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import ch.ielse.view.SwitchView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hjq.shape.view.ShapeTextView
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.ReduceDetailDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Implements SwitchView's state listener to receive the balance switch's toggle callbacks, and
 * OnPayListener to receive results from both pay entries.
 */
class MoLiBuyDialog : BottomSheetDialogFragment(), SwitchView.OnStateChangedListener, OnPayListener {

    /**
     * Set from the app component in onCreate; every network call dereferences it with !!, so it
     * must be set before request() or createOrder() run.
     */
    internal var repositoryManager: IRepositoryManager? = null
    internal var errorHandler: RxErrorHandler? = null
    /**
     * Both entries come lazily from getInstance(); wxPay and aliPay register this dialog as their
     * listener and onPayResult unregisters it from both.
     */
    private val aliPayEntry: AliPayEntry by lazy {
        AliPayEntry.getInstance()
    }
    private val weChatPayEntry: WeChatPayEntry by lazy {
        WeChatPayEntry.getInstance()
    }
    /**
     * Read from the "KEY_ATTACH" argument in onCreate; newInstance is what puts it there.
     */
    lateinit var detail: LuckDetail
    /**
     * Quantity sent with both the coupon request and the order; the three selector buttons only
     * ever set 1, 3 or 10.
     */
    private var buyCounts = 1
    /**
     * Nulled at the start of each request(), which holds back updateCouponMoney until the matching
     * coupon arrives.
     */
    private var mCouponAmount: CouponAmount? = null
    private var mUserInfo: UserInfo? = null
    private var mOrderReturn: OrderReturn? = null
    /**
     * The buy button does nothing while this is false; updateCouponMoney reads it to choose
     * between calling toggleToOn and re-clamping the current amount.
     */
    private var moneyCheckBoxOpened = false
    /**
     * Balance amount applied to the order and passed to luckMK; toggleToOff resets it to 0.0.
     */
    private var intPutUseMoney: Double = 0.toDouble()
    /**
     * false means Alipay, true means WeChat Pay; read by updatePayType and by the signing step in
     * createOrder.
     */
    private var weChatPayType = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment has no attached context when the dialog is built.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-LuckDetail argument dismisses and returns before errorHandler and
        // repositoryManager are set, so detail is left uninitialized.
        detail = arguments?.getSerializable("KEY_ATTACH") as? LuckDetail ?: let {
            dismiss()
            return
        }
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.moli_dialog_buy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed for onMoneyEvent to receive "money_result" posts; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        requireView().findViewById<TextView>(R.id.moli_buy_title)
            .apply { text = detail.name }
        // Quantity 1 starts selected to match the initial buyCounts.
        requireView().findViewById<ShapeTextView>(R.id.moli_buy_count1).apply {
            isSelected = true
        }
        requireView().findViewById<ShapeTextView>(R.id.moli_buy_count1).setOnClickListener {
            // Tapping the already selected quantity returns early, so no new request is made.
            if (buyCounts == 1) return@setOnClickListener
            buyCounts = 1
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count1).apply {
                isSelected = true
            }
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count3).apply {
                isSelected = false
            }
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count10).apply {
                isSelected = false
            }
            // With the switch open the flag becomes false, so the coming updateCouponMoney
            // recomputes the amount for the new quantity through toggleToOn; with it closed the
            // flag becomes true and the re-clamp path runs on the current intPutUseMoney.
            moneyCheckBoxOpened = !requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox).isOpened
            request()
        }
        requireView().findViewById<ShapeTextView>(R.id.moli_buy_count3).setOnClickListener {
            if (buyCounts == 3) return@setOnClickListener
            buyCounts = 3
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count1).apply {
                isSelected = false
            }
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count3).apply {
                isSelected = true
            }
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count10).apply {
                isSelected = false
            }
            moneyCheckBoxOpened = !requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox).isOpened
            request()
        }
        requireView().findViewById<ShapeTextView>(R.id.moli_buy_count10).setOnClickListener {
            if (buyCounts == 10) return@setOnClickListener
            buyCounts = 10
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count1).apply {
                isSelected = false
            }
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count3).apply {
                isSelected = false
            }
            requireView().findViewById<ShapeTextView>(R.id.moli_buy_count10).apply {
                isSelected = true
            }
            moneyCheckBoxOpened = !requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox).isOpened
            request()
        }
        // Swaps the info panel for the payment panel and shows the close icon; moli_buy_close
        // reverses each of these steps and restores the title.
        requireView().findViewById<LinearLayout>(R.id.proto_order_pay_select_layout)
            .setOnClickListener {
                requireView().findViewById<ImageView>(R.id.moli_buy_close).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.moli_buy_info_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.moli_buy_pay_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.moli_buy_title).apply {
                    text = getString(R.string.select_payment_method)
                }
            }
        requireView().findViewById<ImageView>(R.id.moli_buy_close).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.moli_buy_close).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.moli_buy_info_layout).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.moli_buy_pay_layout).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.moli_buy_title).apply {
                text = detail.name
            }
        }
        // Both channel rows only flip weChatPayType and refresh the display; the choice takes
        // effect when createOrder requests a signature.
        requireView().findViewById<RelativeLayout>(R.id.proto_order_pay_ali_layout)
            .setOnClickListener {
                weChatPayType = false
                updatePayType()
            }
        requireView().findViewById<RelativeLayout>(R.id.proto_order_pay_wechat_layout)
            .setOnClickListener {
                weChatPayType = true
                updatePayType()
            }
        requireView().findViewById<TextView>(R.id.moli_buy_agreement).setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/web")
                .withString("KEY_URL", "https://app.example/agreements/agreement.html")
                .navigation()
        }
        requireView().findViewById<LinearLayout>(R.id.bounty_order_coupon_layout)
            .setOnClickListener {
                // A coupon response without discountAmount shows the not-available toast;
                // otherwise, including while mCouponAmount is still null, the detail dialog opens
                // with it.
                if (mCouponAmount != null && mCouponAmount!!.discountAmount == null) {
                    showToast(this, getString(R.string.not_available))
                } else {
                    ReduceDetailDialog.newInstance(mCouponAmount)
                        .show(childFragmentManager, "Dialog_Reduce_Detail")
                }
            }
        requireView().findViewById<FontTextView>(R.id.moli_buy_buy).setOnClickListener {
            // Stays inert until moneyCheckBoxOpened is true, which updateCouponMoney or a quantity
            // tap sets.
            if (!moneyCheckBoxOpened) return@setOnClickListener
            // BigDecimal built from toString keeps decimal values exact. Example: presentPrice
            // 9.9, buyCounts 3, discount 2 gives 29.7 − 2 = 27.7. With intPutUseMoney 27.7 the
            // difference compares equal to zero, so confirmation is asked; compareTo treats 27.70
            // and 27.7 as equal.
            val priceDecimal = BigDecimal(detail.presentPrice.toString())
                .multiply(BigDecimal(buyCounts))
            val sum = priceDecimal.subtract(BigDecimal(mCouponAmount?.discountAmount?.toString() ?: "0"))
            // Paid entirely from the balance: ask for confirmation first
            if (sum.subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {
                MessageDialog.Builder(activity)
                    .setMessage(R.string.full_balance_pay_confirm)
                    .setConfirm(R.string.confirm_and_pay)
                    .setListener(object : MessageDialog.OnListener {
                        // The order is placed only on confirm; dismissing the message places none.
                        override fun onConfirm(dialog: BaseDialog?) = createOrder()
                    })
                    .show()
            } else {
                createOrder()
            }
        }
        requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox)
            .setOnStateChangedListener(this)
        // Initial fetch for quantity 1; updatePayType then highlights Alipay because weChatPayType
        // starts false.
        request()
        updatePayType()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Requires detail.id to be non-null for the coupon call (detail.id!!); results are handled on
     * the main thread through ProgressSubscriber bound to the activity.
     */
    private fun request() {
        // merge emits the two responses in either order, so onNext tells them apart by type. On
        // later calls the coupon is cleared first, so no update runs until the new coupon arrives;
        // a balance arriving after it triggers a second update.
        mCouponAmount = null
        Observable.merge(
            repositoryManager!!.obtainRetrofitService(CommonService::class.java)
                .couponAmount(linkedMapOf<String, Any>("buyCounts" to buyCounts, "pId" to detail.id!!))
                .map { result -> result.result },
            repositoryManager!!.obtainRetrofitService(UserService::class.java)
                .getMoney().map { it.result }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                override fun onNext(result: Any) {
                    super.onNext(result)
                    // Drops responses that arrive after the view is gone, because
                    // updateCouponMoney uses requireView.
                    if (this@MoLiBuyDialog.view == null) return
                    if (result is UserInfo) {
                        mUserInfo = result
                    } else if (result is CouponAmount) {
                        mCouponAmount = result
                    }
                    if (mUserInfo != null && mCouponAmount != null) {
                        updateCouponMoney()
                    }
                }
            })
    }

    /**
     * Sends luckMK(id, buyCounts, 0, intPutUseMoney) and does nothing when detail.id is null.
     * goPay == 1 in the reply means a channel payment is still needed; any other value finishes
     * the purchase at once.
     */
    internal fun createOrder() {
        detail.id?.let { id ->
            repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                .luckMK(id, buyCounts, 0, intPutUseMoney)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
                    override fun onNext(orderReturn: OrderReturn) {
                        super.onNext(orderReturn)
                        if (orderReturn.goPay == 1) {
                            mOrderReturn = orderReturn
                            // Despite its name, the helper serves both channels by weChatPayType:
                            // WeChat signing yields a WeChatPayModel for wxPay, and Alipay signing
                            // yields an order string for aliPay. It relies on mOrderReturn being
                            // set just above.
                            fun alipay(goPay: Int) {
                                if (weChatPayType) {
                                    repositoryManager!!.obtainRetrofitService(UserService::class.java)
                                        .weSign(mOrderReturn!!.id, goPay)
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .map { it.result }
                                        .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                                            override fun onNext(payModel: WeChatPayModel) = wxPay(payModel)
                                        })
                                } else {
                                    repositoryManager!!.obtainRetrofitService(UserService::class.java)
                                        .aLiSign(mOrderReturn!!.id, goPay)
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .map { it.result }
                                        .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                            override fun onNext(orderInfo: String) = aliPay(orderInfo)
                                        })
                                }
                            }
                            WeChatPayEntry.getInstance().notifyResult(-9876, "")

                            // The signing calls always receive 0 as their second argument.
                            alipay(0)
                        } else {
                            // No payment due: the same event and dismissal as a successful payment
                            // in onPayResult.
                            EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
                            dismiss()
                        }
                    }
                })
        }

    }

    /**
     * Runs only once both mUserInfo and mCouponAmount are held, since it dereferences both with
     * !!. Clamp example: frozenMoney null, money 50, sum 27.7, intPutUseMoney 30 gives min(min(50,
     * 27.7), 30) = 27.7.
     */
    fun updateCouponMoney() {
        val priceDecimal = BigDecimal(detail.presentPrice.toString())
            .multiply(BigDecimal(buyCounts))
        val sumDecimal = priceDecimal.subtract(BigDecimal(mCouponAmount?.discountAmount?.toString() ?: "0"))
        // With a discount, the row shows "-¥amount" in red with the arrow image; without one it
        // shows the fixed text in black and hides the image.
        mCouponAmount!!.discountAmount?.let {
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).apply {
                text = "-¥${mCouponAmount!!.discountAmount}"
                setTextColor(resources.getColor(R.color.custom_red))
            }
            requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility =
                View.VISIBLE
        } ?: run {
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).apply {
                text = "无可用"
                setTextColor(resources.getColor(R.color.custom_black))
            }
            requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility =
                View.GONE
        }
        // Falls back to "0.0" when the user info or its money is null.
        requireView().findViewById<(TextView)>(R.id.proto_order_money_total)
            .text = resources.getString(R.string.left_money, mUserInfo?.money?.toString()?.removeZero() ?: "0.0")
        if (!moneyCheckBoxOpened) {
            moneyCheckBoxOpened = true
            toggleToOn(requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox))
        } else {
            // frozenMoney, when present, replaces the balance as the ceiling; it also makes
            // toggleToOff refuse to switch the balance off.
            intPutUseMoney = min(min((mCouponAmount?.frozenMoney
                ?: mUserInfo!!.money!!), sumDecimal.toDouble()), intPutUseMoney)
            onMoneyEvent(intPutUseMoney.toString())
        }
    }

    /**
     * Reflects weChatPayType in both rows' selected state and in the summary name and icon, so
     * exactly one row is selected.
     */
    private fun updatePayType() {
        requireView().findViewById<(RelativeLayout)>(R.id.proto_order_pay_ali_layout)
            .isSelected = !weChatPayType
        requireView().findViewById<RelativeLayout>(R.id.proto_order_pay_wechat_layout)
            .isSelected = weChatPayType
        requireView().findViewById<TextView>(R.id.proto_order_pay_select_name).apply {
            text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        }
        requireView().findViewById<ImageView>(R.id.proto_order_pay_select_icon).apply {
            setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
        }
    }

    /**
     * Called by the switch and directly by updateCouponMoney. When the channel name starts with
     * "promotion", a message must be confirmed first, and cancelling routes to toggleToOff. If
     * mUserInfo is still null, the switch opens but the amount is not changed.
     */
    override fun toggleToOn(view: SwitchView) {
        if (CommonUtils.getChannel(context)?.startsWith("promotion") == true) {
            MessageDialog.Builder(activity)
                .setMessage("模坑赏寄售金额将退回到钻石中")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        view.isOpened = true
                        mUserInfo?.apply {
                            val priceDecimal = BigDecimal(detail.presentPrice.toString())
                                .multiply(BigDecimal(buyCounts))
                            val sumDecimal =
                                priceDecimal.subtract(BigDecimal(mCouponAmount?.discountAmount?.toString() ?: "0"))
                            view.isOpened = true
                            // Applied amount is the smaller of frozenMoney (or the balance) and
                            // the payable sum; e.g. balance 10 with sum 27.7 applies 10, leaving
                            // ¥17.7 shown.
                            intPutUseMoney = min((mCouponAmount?.frozenMoney ?: money!!), sumDecimal.toDouble())
                            onMoneyEvent(intPutUseMoney.toString())
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        toggleToOff(view)
                    }
                })
                .show()
        } else {
            view.isOpened = true
            mUserInfo?.apply {
                val priceDecimal = BigDecimal(detail.presentPrice.toString())
                    .multiply(BigDecimal(buyCounts))
                val sumDecimal =
                    priceDecimal.subtract(BigDecimal(mCouponAmount?.discountAmount?.toString() ?: "0"))
                view.isOpened = true
                intPutUseMoney = min((mCouponAmount?.frozenMoney ?: money!!), sumDecimal.toDouble())
                onMoneyEvent(intPutUseMoney.toString())
            }
        }
    }

    /**
     * If frozenMoney is present, the switch is forced back on with a toast. Otherwise the balance
     * is cleared, the price shows the full sum minus discount, and the used row is hidden.
     */
    override fun toggleToOff(view: SwitchView) {
        if (mCouponAmount?.frozenMoney != null) {
            showToast(this, R.string.amount_confirmed_cannot_modified)
            view.isOpened = true
            return
        }
        view.isOpened = false
        intPutUseMoney = 0.0
        requireView().findViewById<FontTextView>(R.id.bounty_order_price2).text = "¥" +
                BigDecimal(detail.presentPrice.toString())
                    .multiply(BigDecimal(buyCounts))
                    .subtract(BigDecimal(mCouponAmount?.discountAmount?.toString() ?: "0"))
        requireView().findViewById<LinearLayout>(R.id.proto_order_money_used_layout).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.proto_order_money_used).text = ""
    }

    @Subscriber(tag = "money_result")
    fun onMoneyEvent(money: String) {
        intPutUseMoney = money.toDouble()
        val priceDecimal = BigDecimal(detail.presentPrice.toString())
            .multiply(BigDecimal(buyCounts))
        val sumDecimal = priceDecimal.subtract(BigDecimal(mCouponAmount?.discountAmount?.toString() ?: "0"))
        requireView().findViewById<LinearLayout>(R.id.proto_order_money_used_layout).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.proto_order_money_used).text =
            money.removeZero()
        // The payable is floored at 0.0; e.g. sum 27.7 with 30 applied gives −2.3, shown as ¥0.0.
        requireView().findViewById<FontTextView>(R.id.bounty_order_price2).apply {
            text = "¥" + max(
                0.0,
                sumDecimal.subtract(BigDecimal(intPutUseMoney.toString())).toDouble()
            )
        }
    }

    // 微信支付
    internal fun wxPay(model: WeChatPayModel) {
        // The model and listener are set before pay(), so the result can reach onPayResult.
        weChatPayEntry.setModel(model)
        weChatPayEntry.registerListener(this)
        weChatPayEntry.setActivity(activity)
        weChatPayEntry.pay()
    }

    // 阿里支付
    internal fun aliPay(info: String) {
        // Same sequence as wxPay, using the signed order string.
        aliPayEntry.setModel(info)
        aliPayEntry.registerListener(this)
        aliPayEntry.setActivity(activity)
        aliPayEntry.pay()
    }

    /**
     * Unregisters from both entries whichever one reported. type 1 (WeChat): errCode 0 succeeds,
     * −1 and −2 show failure and cancel toasts, and other codes are ignored. type 0 (Alipay): 9000
     * succeeds and any other code shows the failure toast.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String) {
        aliPayEntry?.unregisterListener(this)
        weChatPayEntry?.unregisterListener(this)
        when (type) {
            1 ->
                // 微信支付
                when (errCode) {
                    0 -> {
                        EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
                        dismiss()
                    }
                    -1 -> showToast(this, R.string.wechat_pay_failed)
                    -2 -> showToast(this, R.string.wechat_pay_cancel)
                }
            0 ->
                // 阿里支付
                if (errCode == 9000) {
                    EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
                    dismiss()
                } else {
                    showToast(this, R.string.ali_pay_failed)
                }
            else -> {
            }
        }
    }

    companion object {
        /**
         * The only place that sets "KEY_ATTACH"; onCreate reads it back with getSerializable.
         */
        fun newInstance(detail: LuckDetail) = MoLiBuyDialog().apply {
            arguments = bundleOf("KEY_ATTACH" to detail)
        }
    }
}
