/*
 * Runs a bottom-sheet recharge flow: the user picks Alipay or WeChat, the confirm button creates a
 * recharge order on the server, fetches a payment signature for that order and hands it to the
 * matching payment entry. newInstance puts the amount config and a type into the arguments, which
 * onCreate reads before any click can use them. The two option layouts set payType, which picks
 * both the sign request and the entry. The entry reports back through onPayResult, which shows a
 * toast and, on success, dismisses and posts a recharge event. mStateEnable is set in onStart and
 * onResume and cleared in onSaveInstanceState and onStop, and it gates that dismiss.
 */
package com.dralania.mokeng.module.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.os.bundleOf

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.RechargeAmount
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.widget.FontTextView
import com.tencent.mm.opensdk.modelbase.BaseResp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

/**
 * Implements OnPayListener so that both payment entries can report their result to this dialog.
 */
class RechargePayDialog : BottomSheetDialogFragment(), OnPayListener {
    private val mAliPayEntry: AliPayEntry by lazy { AliPayEntry.getInstance() }
    private val mWeChatPayEntry: WeChatPayEntry by lazy { WeChatPayEntry.getInstance() }
    /**
     * Assigned only from the "KEY_OBJECT" argument in onCreate; if that argument is missing,
     * onCreate dismisses and returns early.
     */
    lateinit var config: RechargeAmount
    /**
     * Sent as "type" in the order request; the type parameter of onPayResult shadows it.
     */
    private var type: Int = 0
    /**
     * 0 selects Alipay and 1 selects WeChat; it starts at 0, so Alipay is selected when the view
     * first appears.
     */
    private var payType: Int = 0
    private var mStateEnable: Boolean = false
    private var userInfo: UserInfo? = null
    /**
     * Holds the id of the latest order the server created, taken inside flatMap before the sign
     * request.
     */
    private var orderId: String? = null
    /**
     * These lazies read context, so they must first be touched while the fragment is attached.
     */
    private val errorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler() }
    private val repositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(context).repositoryManager() }
    private val cache by lazy { ArmsUtils.obtainAppComponentFromContext(context).extras() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getInt("KEY_TYPE") ?: 0
        // A missing argument casts to null, which takes the run branch: it shows a toast,
        // dismisses and returns from onCreate.
        config = arguments?.getSerializable("KEY_OBJECT") as RechargeAmount? ?: run {
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.widget_dialog_recharge_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Checks the in-memory keep cache first and falls back to device storage; userInfo can
        // still be null.
        userInfo = cache?.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
            ?: DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?

        view.findViewById<ImageView>(R.id.order_pay_close).setOnClickListener {
            dismiss()
        }

        view.findViewById<FontTextView>(R.id.product_pay_sure).setOnClickListener {
            val map = mutableMapOf<String, Any>()
            // When the name equals the "custom" string, the raw amount is sent as orderMoney (for
            // example, a money of 50 becomes 50.0); otherwise only the preset configId is sent.
            if(getString(R.string.custom)==config.name){
                map["orderMoney"] = config.money.toDouble()
            } else {
                map["configId"] = config.id
            }
            map["type"] = type
            // Both branches chain the same way: create the order, take its id, then request the
            // signature for that id, with the result delivered on the main thread.
            if (payType == 0)
                repositoryManager.obtainRetrofitService(OrderService::class.java).rechargeOrder(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .flatMap {
                        orderId = it.id
                        repositoryManager.obtainRetrofitService(UserService::class.java).aLiSign(it.id, 3)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    }
                    .map { it.result }
                    .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                        override fun onNext(sign: String) {
                            // If the dialog's view is gone by the time the response arrives, the
                            // payment is not started.
                            if (this@RechargePayDialog.view?.findViewById<ImageView>(R.id.order_pay_close) == null)
                                return
                            aliPay(sign)
                        }
                    })
            else
                repositoryManager.obtainRetrofitService(OrderService::class.java).rechargeOrder(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .flatMap {
                        orderId = it.id
                        // Asks for a WeChatPayModel for the new order instead of an Alipay sign
                        // string.
                        repositoryManager.obtainRetrofitService(UserService::class.java).weSign(it.id, 3)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    }
                    .map { it.result }
                    .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                        override fun onNext(payModel: WeChatPayModel) {
                            if (this@RechargePayDialog.view?.findViewById<ImageView>(R.id.order_pay_close) == null)
                                return
                            wxPay(payModel)
                        }
                    })
        }

        view.findViewById<RelativeLayout>(R.id.order_pay_ali_layout).setOnClickListener {
            payType = 0
            updateUI()
        }
        view.findViewById<RelativeLayout>(R.id.order_pay_wechat_layout).setOnClickListener {
            payType = 1
            updateUI()
        }
        updateUI()
    }

    private fun updateUI() {
        // Exactly one of the two layouts is selected at a time, matching payType.
        view!!.findViewById<RelativeLayout>(R.id.order_pay_ali_layout).isSelected = payType == 0
        view!!.findViewById<RelativeLayout>(R.id.order_pay_wechat_layout).isSelected = payType == 1
    }

    override fun onResume() {
        super.onResume()
        mStateEnable = true
        // mStateEnable is set before this call, so any dismiss that follows it is allowed.
        WeChatPayEntry.getInstance().notifyResult(-9876, "")
    }


    //调用微信支付
    private fun wxPay(model: WeChatPayModel) {
        // The model, the listener and the activity are all set before pay(), which relies on them.
        mWeChatPayEntry.model = model
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.activity = this.activity
        mWeChatPayEntry.pay()
    }

    //支付宝支付
    private fun aliPay(info: String) {
        mAliPayEntry.model = info
        mAliPayEntry.registerListener(this)
        mAliPayEntry.activity = this.activity
        mAliPayEntry.pay()
    }


    /**
     * Unregisters from both entries, whichever one paid, so later results from either do not reach
     * this dialog.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String) {
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        if (type == 1) {//微信支付调用后的回调
            //BaseResp.ErrCode.ERR_COMM  代表失败
            //BaseResp.ErrCode.ERR_USER_CANCEL  代表用户取消
            //BaseResp.ErrCode.ERR_OK  代表成功

            when (errCode) {
                // Any WeChat code other than these three shows nothing.
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    showToast(R.string.wechat_pay_cancel)
                }
                BaseResp.ErrCode.ERR_OK -> {
                    // Dismisses only while the state is enabled; the toast and the event still
                    // happen if the state has been saved.
                    if (mStateEnable) {
                        dismissAllowingStateLoss()
                    }
                    showToast(R.string.recharge_success)
                    // Posts 1 under the tag "TAG_Recharge" so that subscribers to that tag can
                    // react to a finished recharge.
                    EventBus.getDefault().post(1, "TAG_Recharge")
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    showToast(R.string.wechat_pay_failed)
                }
            }

        } else if (type == 0) {//支付宝支付
            when (errCode) {
                // Only 9000 counts as success here; every other code shows the failure toast.
                9000 -> {
                    if (mStateEnable) {
                        dismissAllowingStateLoss()
                    }
                    showToast(R.string.recharge_success)
                    EventBus.getDefault().post(1, "TAG_Recharge")

                }
                else -> showToast(R.string.ali_pay_failed)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mStateEnable = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Cleared before super saves the state, so a later success result skips the dismiss.
        mStateEnable = false
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        // Cleared when the dialog stops; onStart and onResume set it again.
        mStateEnable = false
        super.onStop()
    }

    companion object {
        /**
         * Puts the config and type into the arguments so that onCreate can read them back, even
         * after the fragment is recreated.
         */
        fun newInstance(config: RechargeAmount, type: Int): RechargePayDialog {
            val dialog = RechargePayDialog()
            dialog.arguments = bundleOf("KEY_OBJECT" to config, "KEY_TYPE" to type)
            return dialog
        }
    }
}
