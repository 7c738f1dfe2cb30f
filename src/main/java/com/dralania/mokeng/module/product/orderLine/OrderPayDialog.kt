/*
 * Shows the amount due in a bottom sheet, lets the user pick Alipay or WeChat Pay, asks the server
 * for a signed payment payload, and hands it to the matching pay entry singleton. The factory
 * methods pack the order data into arguments, onCreate unpacks them into fields, onClick picks the
 * server call, and onPayResult posts a PaySuccessEvent when the pay entry reports success. A
 * non-empty orderIds means a batch of orders and takes precedence over the single orderId in every
 * branch. mStateEnable tracks whether dismissing is still allowed by the fragment state, because a
 * payment result can arrive while the dialog is stopped.
 */
package com.dralania.mokeng.module.product.orderLine

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.event.PaySuccessEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

class OrderPayDialog : BottomSheetDialogFragment(),
    CompoundButton.OnCheckedChangeListener, OnPayListener, View.OnClickListener {

    /**
     * Defaults to -1.0 when the argument is missing; every factory sets it and turns 0.0 into
     * 0.01.
     */
    private var money = 0.0
    private var orderId: String? = null

    /**
     * Batch order ids sent to the server as one string; when set, the single orderId is ignored
     * for signing and for the close navigation.
     */
    private var orderIds: String? = null

    /**
     * Both entries are singletons; lazy only delays getInstance until the first payment or the
     * onDestroy unregister.
     */
    private val mAliPayEntry: AliPayEntry by lazy { AliPayEntry.getInstance() }
    private val mWeChatPayEntry: WeChatPayEntry by lazy { WeChatPayEntry.getInstance() }
    private var errorHandler: RxErrorHandler? = null
    private var repositoryManager: IRepositoryManager? = null

    private var isTicket = false
    private var jumpDetail = false
    private var buyCount = 0
    /**
     * Preferred over orderId as the id in PaySuccessEvent when present.
     */
    private var baseOrderId: String? = null
    private var skuId: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = arguments!!.getString("KEY_ID")
        baseOrderId = arguments!!.getString("KEY_OBJECT")
        isTicket = arguments!!.getBoolean("KEY_BOOLEAN", false)
        jumpDetail = arguments!!.getBoolean("KEY_POSITION", false)
        money = arguments!!.getDouble("KEY_ATTACH", -1.0)
        orderIds =
            arguments!!.getString("KEY_LIST")
        skuId =
            arguments!!.getString("KEY_OTHER")
        buyCount =
            arguments!!.getInt("KEY_TYPE")
        // Needs at least one id to sign; without one the dialog closes before errorHandler and
        // repositoryManager are fetched, so both stay null.
        if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(orderIds)) {
            showToast(R.string.no_useful_info)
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
        return inflater.inflate(R.layout.widget_dialog_order_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.order_pay_close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.product_pay_sure).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.order_pay_ali_layout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.order_pay_wechat_layout).setOnClickListener(
            this
        )
        requireView().findViewById<CheckBox>(R.id.order_pay_ali).setOnCheckedChangeListener(this)
        requireView().findViewById<CheckBox>(R.id.order_pay_wechat).setOnCheckedChangeListener(this)
        // Two decimals in the device locale, e.g. 12.5 shows as "12.50" and a 0.0 request shows as
        // "0.01".
        requireView().findViewById<TextView>(R.id.product_pay_money).text =
            String.format(Locale.getDefault(), "%.2f", money)
    }

    /**
     * True between onStart/onResume and onSaveInstanceState/onStop; dismissAllowingStateLoss in
     * onPayResult runs only while it is true.
     */
    private var mStateEnable = false

    override fun onResume() {
        super.onResume()
        // Re-enables dismissal after onSaveInstanceState or onStop cleared the flag.
        mStateEnable = true
        WeChatPayEntry.getInstance().notifyResult(-9876, "")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.order_pay_close -> {
                // Only a single-order dialog opens the order detail page on close; a batch dialog
                // just dismisses.
                if (TextUtils.isEmpty(orderIds))
                    ARouter.getInstance().build("/PAGE/order/detail")
                        .withString("KEY_ID", orderId)
                        .navigation(activity, LoginNavigationCallbackImpl())
                dismiss()
            }
            R.id.product_pay_sure -> {
                // Any state other than Alipay checked, including neither box checked, falls
                // through to the WeChat branch.
                if (requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked) {
                    if (TextUtils.isEmpty(orderIds)) {
                        // Second argument 0 marks a single order id; the batch branch below passes
                        // 1 with the joined ids.
                        repositoryManager!!
                            .obtainRetrofitService(UserService::class.java)
                            .aLiSign(orderId!!, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                override fun onNext(sign: String) {
                                    // the dialog may already be gone when the sign arrives
                                    if (view?.findViewById<CheckBox>(R.id.order_pay_ali) == null) return
                                    aliPay(sign)
                                }
                            })
                    } else {
                        repositoryManager!!
                            .obtainRetrofitService(UserService::class.java)
                            .aLiSign(orderIds!!, 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                override fun onNext(sign: String) {
                                    // Skips paying when the fragment's view is gone, since the
                                    // sign arrives asynchronously on the main thread.
                                    if (view?.findViewById<CheckBox>(R.id.order_pay_ali) == null) return
                                    aliPay(sign)
                                }
                            })
                    }
                } else {
                    if (TextUtils.isEmpty(orderIds))
                        // Same 0/1 convention as aLiSign, but the result is a WeChatPayModel
                        // instead of a sign string.
                        repositoryManager!!
                            .obtainRetrofitService(UserService::class.java)
                            .weSign(orderId!!, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                                override fun onNext(payModel: WeChatPayModel) {
                                    // Checks the view still exists by looking up the Alipay box,
                                    // which is present whichever method is chosen.
                                    if (view?.findViewById<CheckBox>(R.id.order_pay_ali) == null) return
                                    wxPay(payModel)
                                }
                            })
                    else
                        repositoryManager!!
                            .obtainRetrofitService(UserService::class.java)
                            .weSign(orderIds!!, 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                                override fun onNext(payModel: WeChatPayModel) {
                                    if (view?.findViewById<CheckBox>(R.id.order_pay_ali) == null) return
                                    wxPay(payModel)
                                }
                            })
                }
            }
            R.id.order_pay_ali_layout -> {
                // Tapping a row sets both boxes directly, so the choice is exclusive even without
                // onCheckedChanged.
                requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked = true
                requireView().findViewById<CheckBox>(R.id.order_pay_wechat).isChecked = false
            }
            R.id.order_pay_wechat_layout -> {
                requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked = false
                requireView().findViewById<CheckBox>(R.id.order_pay_wechat).isChecked = true
            }
        }
    }


    /**
     * Configures the shared singleton and registers this dialog before pay(), so the result comes
     * back through onPayResult.
     */
    private fun wxPay(model: WeChatPayModel) {
        mWeChatPayEntry.setModel(model)
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.setActivity(activity)
        mWeChatPayEntry.pay()
    }

    /**
     * Same order as wxPay: model, listener and activity must be set before pay() starts the
     * payment.
     */
    private fun aliPay(info: String) {
        mAliPayEntry.setModel(info)
        mAliPayEntry.registerListener(this)
        mAliPayEntry.setActivity(activity)
        mAliPayEntry.pay()
    }

    /**
     * Keeps the two boxes mutually exclusive; only a newly checked box clears the other, so
     * unchecking leaves both off.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.order_pay_ali -> {
                if (isChecked)
                    requireView().findViewById<CheckBox>(R.id.order_pay_wechat).isChecked = false
            }
            R.id.order_pay_wechat -> {
                if (isChecked)
                    requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked = false
            }
        }
    }

    /**
     * Type 0 is the Alipay entry with 9000 as success; type 1 is WeChat with 0 success, -1 failure
     * and -2 cancel. Other codes or types show nothing.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String) {
        // Both listeners are removed first so this dialog handles one result per payment attempt.
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        when (type) {
            0 -> {
                when (errCode) {
                    9000 -> {//支付宝回调成功
                        // Subscribers must listen on the "TAG_Pay" tag; for a batch dialog both
                        // ids are null, so the event carries a null id.
                        EventBus.getDefault().post(
                            PaySuccessEvent(
                                baseOrderId ?: orderId,
                                isTicket,
                                jumpDetail,
                                buyCount,
                                skuId
                            ), "TAG_Pay"
                        )
                        showToast(R.string.ali_pay_success)
                        // If the result arrives after onStop or onSaveInstanceState, the event and
                        // toast still happen but the sheet stays open.
                        if (mStateEnable) dismissAllowingStateLoss()
                    }
                    else -> {
                        showToast(R.string.ali_pay_failed)
                    }
                }
            }
            1 -> {
                when (errCode) {
                    0 -> {//微信支付回调成功
                        EventBus.getDefault().post(
                            PaySuccessEvent(
                                baseOrderId ?: orderId,
                                isTicket,
                                jumpDetail,
                                buyCount,
                                skuId
                            ), "TAG_Pay"
                        )
                        showToast(R.string.wechat_pay_success)
                        if (mStateEnable) dismissAllowingStateLoss()
                    }
                    -1 -> {
                        showToast(R.string.wechat_pay_failed)
                    }
                    -2 -> {
                        showToast(R.string.wechat_pay_cancel)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mStateEnable = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Cleared before super saves state, so a payment result arriving from here on does not
        // dismiss.
        mStateEnable = false
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        mStateEnable = false
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the app component references and detaches from both singletons so they no longer
        // call back into this fragment.
        errorHandler = null
        repositoryManager = null
        mAliPayEntry.unregisterListener(this)
        mWeChatPayEntry.unregisterListener(this)
    }

    companion object {

        /**
         * 创建 BottomSheetDialog 实例
         *
         * @return BottomSheetDialog
         */
        @JvmStatic
        fun newInstance(money: Double, orderIds: String): OrderPayDialog {
            // Batch variant: only the ids and amount are set, so isTicket and jumpDetail are false
            // and buyCount is 0.
            return OrderPayDialog().apply {
                arguments = bundleOf(
                    "KEY_LIST" to orderIds,
                    "KEY_ATTACH" to if (money == 0.0) 0.01 else money
                )
            }
        }

        /**
         * Single-order variant carrying the ticket and detail-jump flags and purchase count that
         * end up in PaySuccessEvent.
         */
        @JvmStatic
        fun newInstance(
            orderId: String, money: Double, isTicket: Boolean, isJumpDetail: Boolean, buyCount: Int,
            skuId: String?, baseOrderId: String? = null
        ): OrderPayDialog {
            return OrderPayDialog().apply {
                arguments = bundleOf(
                    "KEY_ID" to orderId, "KEY_BOOLEAN" to isTicket,
                    "KEY_POSITION" to isJumpDetail, "KEY_ATTACH" to if (money == 0.0) 0.01 else money,
                    "KEY_TYPE" to buyCount, "KEY_OTHER" to skuId, "KEY_OBJECT" to baseOrderId
                )
            }
        }

        /**
         * Single order with a base order id; isTicket and jumpDetail default to false and buyCount
         * to 0.
         */
        @JvmStatic
        fun newInstance(
            orderId: String, baseOrderId: String, money: Double, skuId: String
        ): OrderPayDialog {
            return OrderPayDialog().apply {
                arguments = bundleOf(
                    "KEY_ID" to orderId,
                    "KEY_OBJECT" to baseOrderId,
                    "KEY_ATTACH" to if (money == 0.0) 0.01 else money,
                    "KEY_OTHER" to skuId
                )
            }
        }
    }
}
