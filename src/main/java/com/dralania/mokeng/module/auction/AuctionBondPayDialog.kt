/*
 * Shows a bottom sheet in which the user pays an auction bond, optionally taking part of it from
 * their account balance and paying the rest through Alipay or WeChat. onCreate reads the arguments
 * and registers with EventBus. onViewCreated loads the balance, wires the balance switch, the
 * amount editor, the payment choice and the submit button. submit creates the bond order and, when
 * the server still asks for payment, fetches a signed payload and starts the chosen payment SDK,
 * whose outcome returns through onPayResult. The fields intPutUseMoney, payType and mUserInfo
 * carry state between these steps.
 */
package com.dralania.mokeng.module.auction

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import ch.ielse.view.SwitchView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.FontTextView

import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlin.math.min

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Implements the switch listener and the pay listener, so balance toggles and payment SDK
 * callbacks both arrive in this fragment.
 */
class AuctionBondPayDialog : BottomSheetDialogFragment(), SwitchView.OnStateChangedListener, OnPayListener {

    private var auctionId: String? = null
    /**
     * Total bond to pay, read from the arguments; it is also the upper bound for the balance
     * deduction.
     */
    internal var auctionBondPrice: Double = 0.0
    private var mUserInfo: UserInfo? = null
    /**
     * Balance deduction sent with submit: 0.0 while the switch is off, and otherwise set by
     * toggleToOn or by an amount typed in the edit dialog (onMoneyEvent).
     */
    internal var intPutUseMoney: Double = 0.0
    private var createBySelf: Boolean = false//判断是否是自己创建的
    private var tipString: String? = null
    private var repositoryManager: IRepositoryManager? = null
    private var errorHandler: RxErrorHandler? = null
    /**
     * Sent to the server unchanged in submit and used to pick the signing call there; it is only
     * ever set to 0 or 1.
     */
    private var payType = 1//0支付宝/1微信
    /**
     * Holds the balance request so that onDestroyView can cancel it.
     */
    private var moneyDisposable: Disposable? = null

    private val mAliPayEntry by lazy {
        AliPayEntry.getInstance()
    }
    private val mWeChatPayEntry by lazy {
        WeChatPayEntry.getInstance()
    }


    companion object {
        /**
         * Values go into the arguments bundle, which the fragment keeps across recreation;
         * onCreate reads them back under the same keys.
         */
        fun newInstance(id: String, bondPrice: Double, createBySelf: Boolean = false, tipString: String? = null): AuctionBondPayDialog {
            val dialog = AuctionBondPayDialog()
            dialog.arguments = bundleOf("KEY_ID" to id, "KEY_ATTACH" to bondPrice, "KEY_BOOLEAN" to createBySelf, "KEY_OTHER" to tipString)
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onMoneyEvent receive the "money_result" tag, the same tag given to the
        // amount dialog below; onDestroy unregisters.
        EventBus.getDefault().register(this)
        auctionId = arguments?.getString("KEY_ID")
        createBySelf = arguments?.getBoolean("KEY_BOOLEAN") ?: false
        auctionBondPrice = arguments?.getDouble("KEY_ATTACH") ?: 0.0
        tipString = arguments?.getString("KEY_OTHER")
        // Without an id the error handler and repository are never set, so onViewCreated stops at
        // its null check and submit is never wired.
        if (auctionId.isNullOrEmpty()) {
            showToast("没有获取到拍卖相关信息")
            dismiss()
            return
        }
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auction_dialog_bond_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (repositoryManager == null) return
        // When the balance arrives, it is stored, shown, and the switch is turned on, which
        // defaults the deduction to the smaller of balance and price.
        repositoryManager!!.obtainRetrofitService(UserService::class.java)
            .getMoney().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .doOnSubscribe { moneyDisposable = it }
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(errorHandler) {
                override fun onNext(t: UserInfo) {
                    mUserInfo = t
                    requireView().findViewById<TextView>(R.id.proto_order_money_total).text =
                        resources.getString(R.string.left_money, t.money?.let { removeZero(it.toString()) } ?: "0.0")
                    // Calls the listener directly rather than waiting for a user tap, so the
                    // default deduction applies as soon as the balance is known.
                    toggleToOn(requireView().findViewById(R.id.proto_order_money_checkbox))
                }
            })
        requireView().findViewById<TextView>(R.id.auction_bond_pay_tips).text =
            tipString ?: resources.getString(if (createBySelf) R.string.auction_bond_tips_self else R.string.auction_bond_tips)

        requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox).setOnStateChangedListener(this)
        // The amount editor opens only while the switch is on and the balance has loaded.
        requireView().findViewById<TextView>(R.id.proto_order_money_used).setOnClickListener {
            if (requireView().findViewById<SwitchView>(R.id.proto_order_money_checkbox).isOpened) {
                mUserInfo?.let { userInfo ->
                    CommonAlertDialog.builder(activity!!)
                            .setTitle(getString(R.string.left_money, userInfo.money!!.toString()))
                            .setMsg(getString(R.string.fill_in_deduction_amount))
                            .setTitleType(1)
                            .setEditModel(true)
                            .setEditInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            .setEditContent(if (intPutUseMoney == 0.0) "" else removeZero(intPutUseMoney.toString()))
                            .setEditMax(min(userInfo.money!!, auctionBondPrice))
                            .setEditEventTag("money_result")
                            .setPositiveButton(null).build().show()
                }

            }
        }
        val price = requireView().findViewById<FontTextView>(R.id.product_trans_item_price)
        price.text = removeZero(auctionBondPrice.toString())
        requireView().findViewById<TextView>(R.id.proto_reserve_dialog_button).setOnClickListener {
            // Both doubles go through their string form, so the difference is exact: price 500.0
            // minus deduction 500.0 gives 0.0. compareTo then treats 0.0 as equal to ZERO
            // regardless of scale.
            val rst = (BigDecimal(auctionBondPrice.toString()) - BigDecimal(intPutUseMoney.toString()))
            // When the balance covers the whole bond, the user must confirm before submit runs;
            // otherwise submit runs directly.
            if (rst.compareTo(BigDecimal.ZERO) == 0) {
                activity?.let {
                    MessageDialog.Builder(it)
                        .setMessage(R.string.full_balance_pay_confirm)
                        // 确定按钮文本
                        .setConfirm(R.string.confirm_and_pay)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog) {
                                submit()
                            }
                        })
                        .show()
                }
            } else {
                submit()
            }

        }
        requireView().findViewById<LinearLayout>(R.id.pay_ali_layout).setOnClickListener {
            payType = 0
            updatePay()
        }
        requireView().findViewById<LinearLayout>(R.id.pay_wechat_layout).setOnClickListener {
            payType = 1
            updatePay()
        }
        // Sets the initial highlight; with the default payType of 1, WeChat starts selected.
        updatePay()
    }

    @SuppressLint("CheckResult")
    internal fun submit() {

        WeChatPayEntry.getInstance().notifyResult(-9876, "")
        // createBySelf chooses between the two bond endpoints; both take the auction id, payType
        // and deduction.
        val observable: Observable<OrderReturn> = if (!createBySelf) {
            repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                .auctionBond(auctionId!!, payType, intPutUseMoney).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
        } else {
            repositoryManager!!.obtainRetrofitService(ProductService::class.java)
                .auctionBondSelf(auctionId!!, payType, intPutUseMoney).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
        }

        // The two branches differ only in the signing call and the payment SDK they start.
        when (payType) {
            0 -> {
                // A goPay of 0 means no outside payment is needed. The dialog reports success,
                // closes and posts the refresh, and the filter returns false so that no signing
                // call is made.
                observable.filter {
                    if (it.goPay == 0) {
                        showToast(R.string.pay_success)
                        dismiss()
                        EventBus.getDefault().post(auctionId, "refresh_auction")
                        false
                    } else {
                        true
                    }
                }.flatMap {
                    // Signs the created order by its id; the returned string is handed to the
                    // Alipay entry as its model.
                    repositoryManager!!.obtainRetrofitService(UserService::class.java)
                        .aLiSign(it.id, 5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { respond -> respond.result }
                }.subscribe(object : ProgressSubscriber<String>(activity, errorHandler) {
                    override fun onNext(sign: String) {
                        super.onNext(sign)
                        mAliPayEntry.setModel(sign)
                        // The listener is registered before pay so that the result reaches
                        // onPayResult, which unregisters it again.
                        mAliPayEntry.registerListener(this@AuctionBondPayDialog)
                        mAliPayEntry.setActivity(activity)
                        mAliPayEntry.pay()
                    }

                })
            }
            1 -> {
                // Same settlement check as the Alipay branch.
                observable.filter {
                    if (it.goPay == 0) {
                        showToast(R.string.pay_success)
                        dismiss()
                        EventBus.getDefault().post(auctionId, "refresh_auction")
                        false
                    } else {
                        true
                    }
                }.flatMap {
                    // The WeChat signing call returns a full payment model instead of a string.
                    repositoryManager!!.obtainRetrofitService(UserService::class.java)
                        .weSign(it.id, 5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { respond -> respond.result }
                }
                    .subscribe(object : ProgressSubscriber<WeChatPayModel>(activity, errorHandler) {
                        override fun onNext(model: WeChatPayModel) {
                            super.onNext(model)
                            mWeChatPayEntry.setModel(model)
                            // Registered before pay for the same reason as in the Alipay branch.
                            mWeChatPayEntry.registerListener(this@AuctionBondPayDialog)
                            mWeChatPayEntry.setActivity(activity)
                            mWeChatPayEntry.pay()
                        }
                    })
            }
        }
    }

    private fun updatePay() {
        // Any payType other than 0 highlights WeChat, so exactly one icon is selected.
        requireView().findViewById<ImageView>(R.id.pay_ali).isSelected = (payType == 0)
        requireView().findViewById<ImageView>(R.id.pay_wechat).isSelected = (payType != 0)
    }

    override fun onDestroyView() {
        // Cancelling stops the balance onNext from calling requireView after the view is gone.
        moneyDisposable?.dispose()
        moneyDisposable = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing these makes the !! accesses in submit fail instead of using stale components
        // after destruction.
        errorHandler = null
        repositoryManager = null
        EventBus.getDefault().unregister(this)
    }

    override fun toggleToOn(view: SwitchView) {
        // Until the balance loads, the deduction stays as it is and the switch state is not set
        // here.
        if (mUserInfo == null) return
        view.isOpened = true
        // For example, price 500 and balance 120 give a deduction of 120.0.
        intPutUseMoney = min(auctionBondPrice, mUserInfo!!.money!!)
        // The amount uses Double's own text, so 120 shows as "¥120.0"; it is rendered as
        // underlined red HTML after the label.
        requireView().findViewById<TextView>(R.id.proto_order_money_used).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥" + intPutUseMoney + "</font></u>")

    }

    override fun toggleToOff(view: SwitchView) {
        if (mUserInfo == null) return
        view.isOpened = false
        // With no deduction, the whole price goes to the outside payment.
        intPutUseMoney = 0.0
        requireView().findViewById<TextView>(R.id.proto_order_money_used).text = getString(R.string.use_balance)
    }

    override fun onPayResult(type: Int, errCode: Int, result: String?) {
        // Both entries are unregistered, whichever one paid, so neither keeps a reference to this
        // fragment.
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        // For WeChat (type 1), errCode 0 counts as success; for Alipay (type 0), 9000 counts as
        // success. Other types are ignored.
        if (type == 1) {
            if (errCode != 0) {
                showToast(R.string.wechat_pay_failed)
            } else {
                // The refresh event is posted before dismiss, carrying the auction id so that
                // listeners can reload it.
                EventBus.getDefault().post(auctionId, "refresh_auction")
                dismiss()
                showToast(R.string.wechat_pay_success)
            }
        } else if (type == 0) {
            if (errCode == 9000) {
                EventBus.getDefault().post(auctionId, "refresh_auction")
                dismiss()
                showToast(R.string.ali_pay_success)
            } else {
                showToast(R.string.ali_pay_failed)
            }
        }
    }

    @Subscriber(tag = "money_result")
    fun onMoneyEvent(result: String) {
        // The label shows the text exactly as typed, while the parsed double becomes the deduction
        // used by submit.
        intPutUseMoney = result.toDouble()
        requireView().findViewById<TextView>(R.id.proto_order_money_used).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥" + result + "</font></u>")
    }
}
