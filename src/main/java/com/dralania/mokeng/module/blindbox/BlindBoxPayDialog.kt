/*
 * Shows a bottom-sheet payment dialog for an order passed in its arguments, with the amount and a
 * choice between Alipay and WeChat. On confirm it asks the server for a payment sign for that
 * order and hands the result to the matching pay entry. The entry reports back through
 * onPayResult. On success the dialog closes and posts a BlindBoxEvent; on failure it shows a
 * toast. onCreate must load the order and the app-component helpers before onViewCreated wires the
 * views. mStateEnable follows the lifecycle so that dismiss is only called while the fragment
 * state may still change.
 */
package com.dralania.mokeng.module.blindbox

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.widget_dialog_order_pay.*
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import java.util.Locale

class BlindBoxPayDialog : BottomSheetDialogFragment(), CompoundButton.OnCheckedChangeListener, OnPayListener {
    private var orderReturn: OrderReturn? = null
    var orderId: String? = null
    internal var errorHandler: RxErrorHandler? = null
    internal var repositoryManager: IRepositoryManager? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    private val mAliPayEntry: AliPayEntry by lazy { AliPayEntry.getInstance() }
    private val mWeChatPayEntry: WeChatPayEntry by lazy { WeChatPayEntry.getInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the dialog was built without arguments; newInstance always
        // supplies them. On a missing order the method returns before the helpers are fetched, so
        // errorHandler and repositoryManager stay null, and onViewCreated's own null check keeps
        // the buttons unwired.
        orderReturn = arguments!!.getSerializable("KEY_OBJECT") as OrderReturn?
        if (orderReturn == null) {
            showToast(this,R.string.no_useful_info)
            dismiss()
            return
        }else{
            orderId=orderReturn?.id
        }
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager=ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_order_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (orderReturn == null) return
        order_pay_ali.setOnCheckedChangeListener(this)
        order_pay_wechat.setOnCheckedChangeListener(this)
        // Two decimals in the device locale, e.g. 12.5 becomes "12.50", or "12,50" where a comma
        // is the decimal mark.
        product_pay_money.text = String.format(Locale.getDefault(), "%.2f", orderReturn!!.orderMoney)
        order_pay_close.setOnClickListener { dismiss() }
        product_pay_sure.setOnClickListener {
            // Only an explicit Alipay check takes this branch; if neither box is checked, the
            // WeChat request is sent.
            if (order_pay_ali.isChecked) {
                // The sign request runs on the IO scheduler and is observed on the main thread, so
                // onNext may touch views. map unwraps the response's result. Network or server
                // errors go to ErrorHandleSubscriber with the shared errorHandler, and no toast is
                // shown here.
                repositoryManager!!.obtainRetrofitService(UserService::class.java)
                        .aLiSign(orderId!!, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                            override fun onNext(sign: String) {
                                // the dialog's views are gone once it has been closed
                                if (order_pay_ali == null) return
                                aliPay(sign)
                            }
                        })
            } else {
                repositoryManager!!.obtainRetrofitService(UserService::class.java)
                        .weSign(orderId!!, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                            override fun onNext(payModel: WeChatPayModel) {
                                // the dialog's views are gone once it has been closed
                                if (order_pay_ali == null) return
                                wxPay(payModel)
                            }
                        })
            }
        }
        // Tapping the whole row sets both boxes directly; onCheckedChanged would also clear the
        // other box.
        order_pay_ali_layout.setOnClickListener {
            order_pay_ali.isChecked = true;order_pay_wechat.isChecked=false
        }
        order_pay_wechat_layout.setOnClickListener {
            order_pay_ali.isChecked = false;order_pay_wechat.isChecked=true
        }
    }

    /**
     * True between onStart/onResume and onSaveInstanceState/onStop. It guards dismiss, since
     * dismissing a fragment after its state is saved throws.
     */
    private var mStateEnable: Boolean = false

    override fun onResume() {
        super.onResume()
        mStateEnable = true
        WeChatPayEntry.getInstance().notifyResult(-9876, "")
    }

    /**
     * The listener is registered before pay() so that the result reaches onPayResult. The same
     * order is followed in aliPay.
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
     * Checking one box unchecks the other, while unchecking does nothing. Tapping the checked box
     * itself can therefore leave both unchecked.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        when (compoundButton.id) {
            com.zalrevel.oqwj.R.id.order_pay_ali -> if (b) order_pay_wechat.isChecked = false
            com.zalrevel.oqwj.R.id.order_pay_wechat -> if (b) order_pay_ali.isChecked = false
        }
    }

    /**
     * Both entries are unregistered whatever the type, so neither delivers further results until
     * the next wxPay or aliPay registers again. Touching them here also creates any lazy entry not
     * yet used.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String) {
        if (mAliPayEntry != null) {
            mAliPayEntry!!.unregisterListener(this)
        }
        if (mWeChatPayEntry != null) {
            mWeChatPayEntry!!.unregisterListener(this)
        }

        // type 1: WeChat, type 0: Alipay
        if (type == 1) {
            // WeChat codes: 0 is success, -2 is cancelled and -1 is failed. Any other code is
            // ignored without feedback.
            when (errCode) {
                0 -> {
                    // The event is posted even when the dialog is stopped and cannot be dismissed,
                    // so listeners on "TAG_BlindBox" still learn of the payment.
                    if (mStateEnable) dismiss()
                    EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
                }
                -2 -> showToast(this,R.string.wechat_pay_cancel)
                -1 -> showToast(this,R.string.wechat_pay_failed)
            }
        } else if (type == 0) {
            // For Alipay only 9000 counts as success; any other code, including a cancel, shows
            // the generic failure toast.
            if (errCode == 9000) {
                if (mStateEnable) dismiss()
                EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
            } else {
                showToast(this,R.string.ali_pay_failed)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mStateEnable = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Cleared before the state is saved, so a late pay result no longer tries to dismiss.
        mStateEnable = false
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        mStateEnable = false
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the component references; any request already subscribed keeps its own
        // errorHandler.
        this.errorHandler = null
        this.repositoryManager = null
    }

    companion object {

        /**
         * Stores the order under "KEY_OBJECT", the key onCreate reads back with getSerializable.
         */
        fun newInstance(orderReturn: OrderReturn): BlindBoxPayDialog {
            val dialog = BlindBoxPayDialog()
            dialog.arguments = bundleOf(Pair("KEY_OBJECT", orderReturn))
            return dialog
        }
    }

}
