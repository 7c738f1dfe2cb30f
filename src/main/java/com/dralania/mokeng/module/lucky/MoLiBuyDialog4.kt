/*
 * A bottom-sheet purchase dialog for one item, bought one or more times, paid partly from the
 * account balance and the rest by WeChat or Alipay. onCreate reads the arguments set by
 * newInstance. onViewCreated loads the coupon and balance together, and once both are in,
 * updateCouponMoney fills the price rows and switches on the balance switch. The buy button
 * creates an order with the chosen balance amount, and when the server asks for payment it fetches
 * a signature and hands it to a payment SDK entry, whose result comes back in onPayResult. The
 * amounts are shared through the fields buyCounts, mCouponAmount, mUserInfo, intPutUseMoney and
 * moneyCheckBoxOpened.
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

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class MoLiBuyDialog4 : BottomSheetDialogFragment(), SwitchView.OnStateChangedListener, OnPayListener {
    lateinit var pId: String
    lateinit var name: String
    lateinit var price: String
    /**
     * Comma-separated ids from the "KEY_OTHER" argument, or empty. It sets buyCounts and is sent
     * with the order only when non-empty.
     */
    private var pitIds = ""
    private var repositoryManager: IRepositoryManager? = null
    /**
     * false means Alipay, so Alipay is the default selection until the WeChat row is tapped.
     */
    private var weChatPayType = false
    /**
     * Number of items bought; the unit price is multiplied by this everywhere a total is computed.
     */
    private var buyCounts = 1
    private var mUserInfo: UserInfo? = null
    /**
     * Both payment entries come from getInstance, so listeners registered on them must be removed
     * in onPayResult.
     */
    private val mAliPayEntry: AliPayEntry by lazy {
        AliPayEntry.getInstance()
    }
    private val mWeChatPayEntry: WeChatPayEntry by lazy {
        WeChatPayEntry.getInstance()
    }
    private var errorHandler: RxErrorHandler? = null
    var mCouponAmount: CouponAmount? = null
    /**
     * context!! requires the fragment to be attached when the dialog is built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read by the keys newInstance writes; a missing key becomes an empty
        // string.
        pId = arguments?.getString("KEY_ID") ?: ""
        name = arguments?.getString("KEY_NAME") ?: ""
        price = arguments?.getString("KEY_ATTACH") ?: ""
        pitIds = arguments?.getString("KEY_OTHER") ?: ""
        // Without an id the dialog closes before repositoryManager is set, which makes
        // onViewCreated return early.
        if (pId.isEmpty()) {
            this.dismiss()
            return
        }
        // Each comma-separated element is one item. For example "3,7,9" gives 3 and "3" gives 1,
        // and an empty segment such as in "3," still counts.
        buyCounts = if (pitIds.isNotEmpty()) {
            if (pitIds.contains(","))
                pitIds.split(",").count()
            else
                1
        } else {
            1
        }
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = (ArmsUtils.obtainAppComponentFromContext(context)).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.moli_dialog_buy4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guards the case where onCreate returned early for an empty id.
        if (repositoryManager == null) return
        // Registering lets onMoneyEvent receive "money_result" posts; onDestroy unregisters.
        EventBus.getDefault().register(this)
        requireView().findViewById<TextView>(R.id.moli_buy_title).text = name
        requireView().findViewById<TextView>(R.id.moli_buy_count).text = buyCounts.toString()
        // The selector row swaps the info panel for the payment panel and shows the close icon;
        // the close icon restores the info panel and the item name.
        requireView().findViewById<LinearLayout>(R.id.proto_order_pay_select_layout).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.moli_buy_close).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.moli_buy_info_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.moli_buy_pay_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.moli_buy_title).text = getString(R.string.select_payment_method)
        }
        requireView().findViewById<ImageView>(R.id.moli_buy_close).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.moli_buy_close).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.moli_buy_info_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.moli_buy_pay_layout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.moli_buy_title).text = name
        }
        requireView().findViewById<RelativeLayout>(R.id.proto_order_pay_ali_layout).setOnClickListener {
            weChatPayType = false
            updatePayType()
        }
        requireView().findViewById<RelativeLayout>(R.id.proto_order_pay_wechat_layout).setOnClickListener {
            weChatPayType = true
            updatePayType()
        }

        //点击购买

        requireView().findViewById<FontTextView>(R.id.moli_buy_buy).setOnClickListener {
            // Taps are ignored until updateCouponMoney has run once, which needs both requests to
            // have succeeded.
            if (!moneyCheckBoxOpened) return@setOnClickListener
            // Amounts are built from strings so that decimal values stay exact. For example, price
            // "12.5" with 3 items minus a 5.0 discount gives 32.5.
            val totalMoney = BigDecimal(price).multiply(BigDecimal(buyCounts))
            val couponMoneyd = if (mCouponAmount?.discountAmount == null) 0.0 else mCouponAmount?.discountAmount
            val couponMoney = totalMoney.subtract(BigDecimal(couponMoneyd.toString()))
            // compareTo is used rather than equals because it ignores scale, so 0.0 still matches
            // ZERO. When the balance covers the whole remainder, a confirmation is shown before
            // ordering; otherwise the order is created at once.
            if (couponMoney.subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {
                MessageDialog.Builder(activity)
                        // 消息内容
                        .setMessage("元宝将直接从您账户扣除\n确认下单吗？")
                        // 确定按钮文本
                        .setConfirm(R.string.confirm_and_pay)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                createOrder()
                            }

                        }).show()
            } else {
                createOrder()
            }
        }
        requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox).setOnStateChangedListener(this)
        // The coupon and balance requests start here; updatePayType then shows the default Alipay
        // selection.
        request()
        updatePayType()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun request() {
        // merge runs both requests in parallel and emits results in whichever order they finish,
        // so onNext tells them apart by type.
        Observable.merge<Any>(
            repositoryManager!!.obtainRetrofitService(CommonService::class.java).couponAmount(linkedMapOf<String, Any>().apply {
                put("buyCounts", buyCounts)
                put("pId", pId)
            }).map { it.result },
            repositoryManager!!.obtainRetrofitService(UserService::class.java)
                .getMoney()
                .map { it.result })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                override fun onNext(data: Any) {
                    super.onNext(data)
                    if (data is UserInfo) {
                        mUserInfo = data
                    } else if (data is CouponAmount) {
                        mCouponAmount = data
                    }
                    // Updates only once both results are present and the view still exists; each
                    // later emission recomputes the amounts.
                    if (mUserInfo != null && mCouponAmount != null && view != null)
                        updateCouponMoney()
                }
            })
    }

    /**
     * Creates the order with the balance amount (0.0 when the switch is off) and the pit ids when
     * present.
     */
    internal fun createOrder() {
        repositoryManager!!.obtainRetrofitService(OrderService::class.java)
            .luckAddOrder1(linkedMapOf<String, Any>().apply {
                put("pId", pId)
                put("diamondMoney", intPutUseMoney)
                if (pitIds.isNotEmpty())
                    put("pitIds", pitIds)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
                override fun onNext(data: OrderReturn) {
                    super.onNext(data)
                    // goPay == 1 means an external payment is still needed. Otherwise the success
                    // event is posted and the dialog closes without calling an SDK.
                    if (data.goPay == 1) {
                        mOrderReturn = data
                        WeChatPayEntry.getInstance().notifyResult(-9876, "")
                        if (weChatPayType)
                            // The signature is requested for the new order id, and its result is
                            // handed to wxPay or aliPay depending on the selected method.
                            repositoryManager!!.obtainRetrofitService(UserService::class.java)
                                .weSign(data.id, 0)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                                .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                                    override fun onNext(payModel: WeChatPayModel) {
                                        wxPay(payModel)
                                    }
                                })
                        else
                            repositoryManager!!.obtainRetrofitService(UserService::class.java)
                                .aLiSign(data.id, 0)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                                .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                    override fun onNext(payModel: String) {
                                        aliPay(payModel)
                                    }
                                })
                    } else {
                        EventBus.getDefault().post("a", "nibitree")
                        dismiss()
                    }
                }
            })
    }

    var mOrderReturn: OrderReturn? = null
    /**
     * Becomes true on the first updateCouponMoney call and stays true, which separates the initial
     * switch-on from later recalculations.
     */
    var moneyCheckBoxOpened = false
    /**
     * Fills the coupon row and the balance text from the fetched data, then applies the balance
     * deduction.
     */
    fun updateCouponMoney() {
        val totalMoney = BigDecimal(price).multiply(BigDecimal(buyCounts))
        val couponMoneyd = if (mCouponAmount?.discountAmount == null) 0.0 else mCouponAmount?.discountAmount
        val couponMoney = totalMoney.subtract(BigDecimal(couponMoneyd.toString()))

        // With a discount, the coupon row shows "-¥" plus the amount in red with its icon; without
        // one, it shows "无可用" in black and hides the icon.
        if (mCouponAmount!!.discountAmount != null) {
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).text =
                "-¥" + mCouponAmount!!.discountAmount
            requireView().findViewById<TextView>(R.id.bounty_order_coupon)
                .setTextColor(resources.getColor(R.color.custom_red))
            requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).text = "无可用"
            requireView().findViewById<TextView>(R.id.bounty_order_coupon)
                .setTextColor(resources.getColor(R.color.custom_black))
            requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility = View.GONE
        }
        (requireView().findViewById<TextView>(R.id.proto_order_money_total)).text =
            resources.getString(R.string.left_money1, (mUserInfo?.diamond?.toString()?.removeZero() ?: "0.0"))
        // On the first call the switch is turned on through toggleToOn, which caps the amount. On
        // later calls the current amount is only lowered, never raised: it becomes min(cap,
        // payable, current).
        if (!moneyCheckBoxOpened) {
            moneyCheckBoxOpened = true
            toggleToOn(requireView().findViewById(R.id.proto_order_money_checkbox))
        } else {
            // A non-null frozenMoney takes precedence over the balance as the cap; if both are
            // null, fm!! throws.
            val fm = mCouponAmount?.frozenMoney ?: mUserInfo!!.diamond
            intPutUseMoney = minOf(minOf(fm!!, couponMoney.toDouble()), intPutUseMoney)
            onMoneyEvent(intPutUseMoney.toString())
        }
    }

    /**
     * Keeps both row selections, the selector label and the icon in line with weChatPayType.
     */
    private fun updatePayType() {
        requireView().findViewById<RelativeLayout>(R.id.proto_order_pay_ali_layout).isSelected = !weChatPayType
        requireView().findViewById<RelativeLayout>(R.id.proto_order_pay_wechat_layout).isSelected = weChatPayType
        requireView().findViewById<TextView>(R.id.proto_order_pay_select_name).text =
            getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        requireView().findViewById<ImageView>(R.id.proto_order_pay_select_icon)
            .setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    companion object {
        /**
         * A null pitIds is stored as null, and onCreate turns it into an empty string.
         */
        fun newInstance(pId: String, name: String, price: String, pitIds: String? = null): MoLiBuyDialog4 {
            return MoLiBuyDialog4().apply {
                arguments = bundleOf(
                    "KEY_ID" to pId,
                    "KEY_NAME" to name,
                    "KEY_ATTACH" to price,
                    "KEY_OTHER" to pitIds
                )
            }
        }
    }

    /**
     * Turning the switch on deducts as much as allowed: min(cap, payable). For example, with a
     * balance of 20 and 32.5 payable, 20 is used and 12.5 is shown to pay.
     */
    override fun toggleToOn(view: SwitchView) {
        // For channels starting with "promotion", a notice must be confirmed first. Cancelling
        // leaves the switch off and the amount unchanged.
        if (CommonUtils.getChannel(context)?.startsWith("promotion") == true) {
            MessageDialog.Builder(activity)
                // 消息内容
                .setMessage("模坑赏寄售金额将退回到钻石中")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        view.setOpened(true)
                        // Without the balance loaded the switch still opens, but no amount is
                        // applied.
                        if (mUserInfo == null) return
                        val totalMoney = BigDecimal(price).multiply(BigDecimal(buyCounts))
                        val couponMoneyd =
                            if (mCouponAmount?.discountAmount == null) 0.0 else mCouponAmount?.discountAmount
                        val couponMoney = totalMoney.subtract(BigDecimal(couponMoneyd.toString()))

                        view.setOpened(true)
                        val fm = mCouponAmount?.frozenMoney ?: mUserInfo!!.diamond
                        intPutUseMoney = minOf(fm!!, couponMoney.toDouble())
                        onMoneyEvent(intPutUseMoney.toString())
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                        view.setOpened(false)
                    }

                }).show()
        } else {
            view.setOpened(true)
            if (mUserInfo == null) return
            val totalMoney = BigDecimal(price).multiply(BigDecimal(buyCounts))
            val couponMoneyd = if (mCouponAmount?.discountAmount == null) 0.0 else mCouponAmount?.discountAmount
            val couponMoney = totalMoney.subtract(BigDecimal(couponMoneyd.toString()))
            view.setOpened(true)
            val fm = mCouponAmount?.frozenMoney ?: mUserInfo!!.diamond
            intPutUseMoney = minOf(fm!!, couponMoney.toDouble())
            onMoneyEvent(intPutUseMoney.toString())
        }
    }

    override fun toggleToOff(view: SwitchView) {
        // Once an amount is fixed by frozenMoney, the switch cannot be turned off; it is reopened
        // with a toast.
        if (mCouponAmount?.frozenMoney != null) {
            showToast(R.string.amount_confirmed_cannot_modified)
            view.setOpened(true)
            return
        }
        view.setOpened(false)
        // Switching off uses no balance, so the price shown is the total minus the discount.
        // INVISIBLE hides the used-amount row but keeps its space.
        intPutUseMoney = 0.0
        (requireView().findViewById<FontTextView>(R.id.bounty_order_price2)).text =
            (BigDecimal(price).multiply(BigDecimal(buyCounts)).subtract(BigDecimal((if (mCouponAmount?.discountAmount == null) 0.0 else mCouponAmount?.discountAmount).toString()))).toString().removeZero()
        requireView().findViewById<LinearLayout>(R.id.proto_order_money_used_layout).visibility = View.INVISIBLE
    }

    /**
     * Balance amount to deduct, sent as diamondMoney and compared against the payable total at
     * checkout.
     */
    var intPutUseMoney = 0.0
    @Subscriber(tag = "money_result")
    fun onMoneyEvent(event: String) {
        intPutUseMoney = event.toDouble()
        val totalMoney = BigDecimal(price).multiply(BigDecimal(buyCounts))
        val couponMoneyd = if (mCouponAmount?.discountAmount == null) 0.0 else mCouponAmount?.discountAmount
        val couponMoney = totalMoney.subtract(BigDecimal(couponMoneyd.toString()))

        requireView().findViewById<TextView>(R.id.proto_order_money_used).text = event.removeZero()
        (requireView().findViewById<FontTextView>(R.id.bounty_order_price2)).text =
            (maxOf(0.0, couponMoney.subtract(BigDecimal(intPutUseMoney.toString())).toDouble())).toString().removeZero()
        requireView().findViewById<LinearLayout>(R.id.proto_order_money_used_layout).visibility = View.VISIBLE
    }

    /**
     * The listener is registered before pay() so the SDK result reaches onPayResult.
     */
    internal fun wxPay(model: WeChatPayModel) {
        mWeChatPayEntry.setModel(model)
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.setActivity(activity)
        mWeChatPayEntry.pay()
    }

    internal fun aliPay(info: String) {
        mAliPayEntry.setModel(info)
        mAliPayEntry.registerListener(this)
        mAliPayEntry.setActivity(activity)
        mAliPayEntry.pay()
    }

    /**
     * Both entries are unregistered first, so later results from these shared instances no longer
     * reach this dialog.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String?) {
        mAliPayEntry.unregisterListener(this)
        mWeChatPayEntry.unregisterListener(this)
        when (type) {
            // Type 0 is handled with the Alipay messages; 9000 is treated as success and posts the
            // same event as an order that needs no payment.
            0 -> when (errCode) {
                9000 -> {
                    EventBus.getDefault().post("a", "nibitree")
                    dismiss()
                }
                else -> showToast(R.string.ali_pay_failed)
            }
            // Type 1 is handled with the WeChat messages: 0 is success, -1 is failure and -2 is
            // cancel. Any other code shows nothing.
            1 -> when (errCode) {
                0 -> {
                    EventBus.getDefault().post("a", "nibitree")
                    dismiss()
                }
                -1 -> showToast(R.string.wechat_pay_failed)
                -2 -> showToast(R.string.wechat_pay_cancel)
            }
        }
    }
}
