/*
 * Shows a bottom sheet where the user picks Alipay or WeChat Pay for a VIP purchase and sees the
 * price passed in through its arguments. On confirm it asks the backend for a signed order of the
 * chosen kind: a String for Alipay or a WeChatPayModel for WeChat. It hands that order to the
 * matching pay entry singleton, which reports back through onPayResult. The two checkboxes are
 * kept mutually exclusive by both the row click handlers and onCheckedChanged, and mStateEnable
 * decides whether a successful payment also dismisses the sheet.
 */
package com.dralania.mokeng.module.vip

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

//会员支付Dialog
class VipPayDialog : BottomSheetDialogFragment(), CompoundButton.OnCheckedChangeListener, OnPayListener {

    /**
     * Set from the app component in onCreate and cleared in onDestroy; each ErrorHandleSubscriber
     * receives it so failed sign requests go through the shared handler.
     */
    private var errorHandler: RxErrorHandler? = null

    private var repositoryManager: IRepositoryManager? = null

    /**
     * Lazily fetched singletons; the dialog registers itself as their listener when a payment
     * starts and unregisters from both in onPayResult.
     */
    private val mAliPayEntry: AliPayEntry by lazy {
        AliPayEntry.getInstance()
    }

    private val mWeChatPayEntry: WeChatPayEntry by lazy {
        WeChatPayEntry.getInstance()
    }

    /**
     * Only displayed; the sign requests below do not send this value.
     */
    private var price: String? = null
    /**
     * True from onStart/onResume until onSaveInstanceState/onStop; onPayResult dismisses the sheet
     * only while it is true.
     */
    private var mStateEnable: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if the fragment is not attached to a context.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the key written by newInstance; without it the price label is left empty.
        price = arguments?.getString("KEY_ATTACH")
        val appComponent = ArmsUtils.obtainAppComponentFromContext(context)
        errorHandler = appComponent.rxErrorHandler()
        repositoryManager = appComponent.repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_order_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CheckBox>(R.id.order_pay_ali).setOnCheckedChangeListener(this)
        requireView().findViewById<CheckBox>(R.id.order_pay_wechat).setOnCheckedChangeListener(this)
        requireView().findViewById<TextView>(R.id.product_pay_money).text = price
        //关闭弹窗
        requireView().findViewById<ImageView>(R.id.order_pay_close).setOnClickListener {
            dismiss()
        }
        //确定支付
        requireView().findViewById<TextView>(R.id.product_pay_sure).setOnClickListener {
            // Does nothing once repositoryManager is cleared; the WeChat request is sent whenever
            // the Alipay box is unchecked, even if neither box is checked.
            repositoryManager?.let { mManager ->
                if (requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked) {
                   (mManager.obtainRetrofitService(UserService::class.java)
                            .aLiSign("-1", type = 4)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result })
                            .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                override fun onNext(sign: String) {
                                    // The response can arrive after the view is destroyed; the
                                    // lookup then yields null and the payment is not started.
                                    this@VipPayDialog.view?.findViewById<CheckBox>(R.id.order_pay_ali) ?: return
                                    aliPay(sign)
                                }
                            })
                } else {
                   (mManager.obtainRetrofitService(UserService::class.java)
                            .weSign("-1", type = 4)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result })
                            .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                                override fun onNext(payModel: WeChatPayModel) {
                                    // Checks the Alipay checkbox only to confirm the view still
                                    // exists before starting WeChat Pay.
                                    this@VipPayDialog.view?.findViewById<CheckBox>(R.id.order_pay_ali) ?: return
                                    wxPay(payModel)
                                }
                            })
                }
            }
        }
        //支付宝点击
        requireView().findViewById<RelativeLayout>(R.id.order_pay_ali_layout).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked = true
            requireView().findViewById<CheckBox>(R.id.order_pay_wechat).isChecked = false
        }
        //微信点击
        requireView().findViewById<RelativeLayout>(R.id.order_pay_wechat_layout).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked = false
            requireView().findViewById<CheckBox>(R.id.order_pay_wechat).isChecked = true
        }
    }

    override fun onResume() {
        super.onResume()
        mStateEnable = true
        // Calls notifyResult(-9876, "") on the WeChat entry singleton on every resume, before any
        // new payment is started.
        WeChatPayEntry.getInstance().notifyResult(-9876, "")
    }

    //开始微信支付
    internal fun wxPay(model: WeChatPayModel) {
        // The listener is registered before pay() so the result can reach onPayResult.
        mWeChatPayEntry.setModel(model)
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.setActivity(activity)
        mWeChatPayEntry.pay()
    }

    //开始支付宝支付
    internal fun aliPay(info: String) {
        mAliPayEntry.setModel(info)
        mAliPayEntry.registerListener(this)
        mAliPayEntry.setActivity(activity)
        mAliPayEntry.pay()
    }

    /**
     * 支付方式选择Checkbox
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        // Unchecking the other box fires this listener again with false, which changes nothing, so
        // the two boxes do not call each other endlessly.
        when (compoundButton.id) {
            com.zalrevel.oqwj.R.id.order_pay_ali -> {
                if (b) {
                    requireView().findViewById<CheckBox>(R.id.order_pay_wechat).isChecked = false
                }
            }
            com.zalrevel.oqwj.R.id.order_pay_wechat -> {
                if (b) {
                    requireView().findViewById<CheckBox>(R.id.order_pay_ali).isChecked = false
                }
            }
        }
    }

    /**
     *  支付返回
     */
    override fun onPayResult(type: Int, errCode: Int, result: String) {
        // Both listeners are removed whichever payment ran, so each pay call needs a fresh
        // registerListener.
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        // Type 1 carries WeChat codes and type 0 Alipay codes. For example, type 0 with errCode
        // 6001 shows ali_pay_failed, and type 1 with errCode -3 shows nothing. Any other type is
        // ignored.
        when (type) {
            1 -> when (errCode) {
                0 -> {
                    if (mStateEnable) {
                        // The success toast below is still shown when the sheet stays open because
                        // the state flag is false.
                        dismissAllowingStateLoss()
                    }
                    showToast(this, R.string.pay_success)
                }
                -1 -> showToast(this, R.string.wechat_pay_failed)
                -2 -> showToast(this, R.string.wechat_pay_cancel)
            }
            0 -> if (errCode == 9000) {
                if (mStateEnable) {
                    dismissAllowingStateLoss()
                }
                showToast(this, R.string.pay_success)
            } else {
                showToast(this, R.string.ali_pay_failed)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mStateEnable = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is cleared before the state is saved, so later results skip dismissal.
        mStateEnable = false
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        mStateEnable = false
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping these references makes the confirm handler a no-op and leaves later subscribers
        // without the shared handler.
        errorHandler = null
        repositoryManager = null
    }

    companion object {
        /**
         * The price goes into the arguments bundle under "KEY_ATTACH", where onCreate reads it
         * back; arguments are restored when the fragment is recreated.
         */
        fun newInstance(price: String): VipPayDialog = VipPayDialog().also {
            it.arguments = bundleOf("KEY_ATTACH" to price)
        }
    }
}
