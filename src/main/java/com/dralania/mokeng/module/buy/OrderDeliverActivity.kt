/*
 * Shows a delivery form for an order whose express fee and overdue fee are still due, then submits
 * the delivery and, when the server asks for payment, pays through WeChat or Alipay. initData
 * fills the product summary, computes the amount due into maxMoney, loads a shipping address and
 * fetches the user's balance. The balance switch, the amount dialog and the edit_result event set
 * intPutUseMoney, which also drives the submit button price. Submitting needs a non-null mAddress
 * and posts the delivery. dealResult then either closes the screen or requests a sign for the
 * method in weChatPayType and hands it to the pay entry, whose outcome returns through
 * onPayResult.
 */
package com.dralania.mokeng.module.buy

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.CommonAlertDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.order_detail_deliver.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/order/deliver")
class OrderDeliverActivity : MySupportActivity<IPresenter>(),
        SwitchView.OnStateChangedListener, OnPayListener {

    /**
     * True routes payment through WeChat and false through Alipay; set from the saved default in
     * initData and by the two checkbox rows, then read in dealResult and onPayResult.
     */
    private var weChatPayType = false

    /**
     * Filled through ARouter's Autowired under the KEY_OBJECT key; it is lateinit, so reading it
     * before injection throws.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var order: OrderDetail

    /**
     * Amount due, computed once in initData; it caps the balance deduction and is the base for the
     * remaining price on the submit button.
     */
    private var maxMoney: Double = 0.0
    /**
     * Balance the user chose to deduct, 0.0 while the switch is off; submit sends it as the
     * Double's string, e.g. 8.0 becomes "8.0".
     */
    private var intPutUseMoney: Double = 0.0

    /**
     * Address to ship to; null blocks submission in onClick, and only updateAddress changes it.
     */
    private var mAddress: AddressInfo? = null

    /**
     * Saved preference where 1 marks WeChat as the default method and any other value marks
     * Alipay.
     */
    private var defaultPayType: Int = 0

    /**
     * Whether the pay-method panel is expanded; flipped by the pay button before choosing which
     * animation runs.
     */
    private var showAllPayType = false

    /**
     * Balance response from getMoney; until it arrives it is null, which keeps the deduction
     * dialog and toggleToOn's default deduction from running.
     */
    private var userInfo: UserInfo? = null

    /**
     * Created on first use and then kept, so the entry that gets the listener in aliPay or wxPay
     * is the same one onPayResult unregisters from.
     */
    private val mAliPayEntry: AliPayEntry by lazy { AliPayEntry() }
    private val mWeChatPayEntry: WeChatPayEntry by lazy { WeChatPayEntry() }


    override fun initView(savedInstanceState: Bundle?): Int =
            R.layout.order_detail_deliver

    override fun initData(savedInstanceState: Bundle?) {

        header_title.text = getString(R.string.fill_in_shipping_information)
        header_left.setOnClickListener { finish() }

        deposit_renewal_overdue_explain.text = order.overdueExplain
        deposit_renewal_overdue.text = "+¥${order.overdueMoney.toString().removeZero()}"

        defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")
        // Each pair shows exactly one view, the tip on the current default and the make-default
        // button on the other method: a saved 1 shows the WeChat tip and the Alipay button.
        proto_order_pay_ali_defalut_tips.visibility = if (defaultPayType != 1) View.VISIBLE else View.GONE
        proto_order_pay_ali_defalut.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
        proto_order_pay_wechat_defalut_tips.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
        proto_order_pay_wechat_defalut.visibility = if (defaultPayType != 1) View.VISIBLE else View.GONE
        // The saved default also picks the starting method, so the checkboxes open on it.
        weChatPayType = defaultPayType == 1
        updatePayType()


        with(activity) {
            GlideArms.with(this)
                    .load(order.coverPic)
                    .into(proto_order_pic)
        }
        proto_order_name.text = order.pName
        proto_order_sku_properties.text = order.skuProperties
        proto_order_price.text = "¥${order.orderMoney}"
        proto_order_express_money.text = "+¥${(order.expressMoney ?: 0.0).toString().removeZero()}"
        // expressType 1 shows cash on delivery; any other value shows free postage.
        proto_order_express_type.text = getString(if (order.expressType == 1) R.string.cash_on_delivery else R.string.free_postage)
        proto_order_money_checkbox.setOnStateChangedListener(this)

        // The amount due is express fee plus overdue fee, added as BigDecimals built from their
        // decimal strings so binary rounding does not leak in: 0.1 + 0.2 gives 0.3 rather than
        // 0.30000000000000004. A missing expressMoney counts as zero.
        maxMoney = (order.expressMoney ?: 0.0).toString()
                .toBigDecimal()
                .add(order.overdueMoney.toString().toBigDecimal())
                .toDouble()

        // shelfState 2 ships to the address stored on the order: no list is fetched, the arrow is
        // hidden, and onClick and onActivityResult refuse to change it.
        if (order.shelfState != 2) {

            repositoryManager.obtainRetrofitService(UserService::class.java)
                    .addressList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { t -> t.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@OrderDeliverActivity))
                    .subscribe(object : ProgressSubscriber<List<AddressInfo>>(activity, errorHandler) {

                        override fun onNext(t: List<AddressInfo>) {
                            super.onNext(t)
                            // the last default address wins, otherwise the first one
                            val address =
                                    if (t.isNotEmpty()) {
                                        // For example, defaults at positions 1 and 3 pick position
                                        // 3; with no default, position 0 is used.
                                        t.filter { it.isDefault == 1 }
                                                .let { it.lastOrNull() ?: t[0] }
                                    } else null
                            updateAddress(address)
                        }
                    })
        } else {
            // The stored address is used as is; a null one shows the empty placeholder.
            updateAddress(order.addressEntity)
            proto_order_address_right.visibility = View.GONE
        }

        // This request is not bound to the lifecycle, so onNext can arrive after the screen
        // closes; the view check below returns early in that case.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .getMoney()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {

                    override fun onNext(t: UserInfo) {
                        super.onNext(t)
                        proto_order_money_total ?: return
                        userInfo = t
                        proto_order_money_total.text = resources.getString(R.string.left_money, t.money?.toString()?.removeZero() ?: "0.0")
                        // Opening the switch runs toggleToOn, which now sees userInfo and fills in
                        // the default deduction.
                        toggleToOn(proto_order_money_checkbox)
                    }
                })
    }

    /**
     * Dispatches clicks by view id; ids not listed here do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.proto_order_address_layout -> {
                when {
                    // A fixed order address cannot be changed, so the click is swallowed.
                    order.shelfState == 2 -> {}
                    else -> {
                        ARouter.getInstance()
                                .build("/PAGE/mine/address/pick")
                                .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
                    }
                }
            }
            // Same picker request as the filled address row; the chosen address comes back in
            // onActivityResult under Address_Choose.
            R.id.proto_order_address_empty -> {
                ARouter.getInstance()
                        .build("/PAGE/mine/address/pick")
                        .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            }
            // onActivityResult handles only Address_Choose; the remark view is written by
            // messageEvent.
            R.id.proto_order_remark_tips -> {
                ARouter.getInstance()
                        .build("/PAGE/base/edit")
                        .withString("KEY_TYPE", "TYPE_REMARK_MOC")
                        .navigation(activity, Constants.RequestCode.Edit)
            }
            R.id.proto_order_submit -> {

                if (mAddress == null) {
                    showToast(R.string.shipping_address_not_been_added)
                    return
                }

                // The confirm dialog appears only when the deduction covers the whole nonzero
                // amount due, compared as BigDecimals: a due of 12.5 with a deduction of 12.5 asks
                // first, while a deduction of 8 or a due of 0 submits at once.
                if (maxMoney != 0.0 && BigDecimal(maxMoney.toString())
                                .subtract(BigDecimal(intPutUseMoney.toString()))
                                .compareTo(BigDecimal.ZERO) == 0
                ) {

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
            // Saves Alipay (0) as the default for later visits and swaps the tip and button; the
            // method chosen for this order in weChatPayType stays as it is.
            R.id.proto_order_pay_ali_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                proto_order_pay_ali_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_ali_defalut.visibility = View.GONE
                proto_order_pay_wechat_defalut_tips.visibility = View.GONE
                proto_order_pay_wechat_defalut.visibility = View.VISIBLE
            }
            // Saves WeChat (1) as the default for later visits; the method chosen for this order
            // is not changed.
            R.id.proto_order_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                proto_order_pay_ali_defalut_tips.visibility = View.GONE
                proto_order_pay_ali_defalut.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut.visibility = View.GONE
            }
            R.id.proto_order_pay_button -> {
                showAllPayType = !showAllPayType
                if (showAllPayType) {
                    showBottomLayout()
                } else {
                    hideBottomLayout()
                }
            }
            R.id.proto_order_money_used -> {
                if (proto_order_money_checkbox.isOpened) {

                    // The dialog opens only with the switch on and the balance loaded; its limit
                    // is the smaller of balance and amount due, and the field starts blank when
                    // nothing is deducted.
                    val user = userInfo ?: return

                    val simpleDialog = CommonAlertDialog.builder(activity)
                            .setTitle(getString(R.string.left_money, (user.money ?: 0.0).toString()))
                            .setMsg(getString(R.string.fill_in_deduction_amount))
                            .setTitleType(1)
                            .setEditModel(true)
                            .setEditInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            .setEditContent(if (intPutUseMoney == 0.0) "" else intPutUseMoney.toString().removeZero())
                            .setEditMax(Math.min(user.money ?: 0.0, maxMoney))
                            .setPositiveButton(null)
                            .build()
                    simpleDialog.show()

                }
            }
            // Choosing a row sets the method for this order only; the saved default is not
            // touched.
            R.id.proto_order_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            R.id.proto_order_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }

        }
    }

    /**
     * Sends the order id, address id, remark and deduction, then hands the parsed result to
     * dealResult; onClick checks mAddress for null before either path that calls this.
     */
    private fun submit() {

        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .depositDeliver(order.id,
                        mAddress!!.id,
                        proto_order_remark.text.toString().trim()
                                .let {
                                    // The placeholder text counts as no remark and is sent as an
                                    // empty string.
                                    if (it != getString(R.string.remark_to_moc)) it
                                    else ""
                                },
                        intPutUseMoney.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this@OrderDeliverActivity))
                .subscribe(object : ErrorHandleSubscriber<OrderReturn>(errorHandler) {
                    override fun onNext(result: OrderReturn) {
                        dealResult(result)
                    }
                })
    }

    /**
     * goPay 0 means nothing is left to pay, so the screen closes; otherwise a sign for
     * result.orderId is fetched for the selected method, both calls passing 2, and given to the
     * matching pay entry.
     */
    private fun dealResult(result: OrderReturn) {

        if (result.goPay == 0) {
            finish()
        } else {
            if (weChatPayType) {

                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .weSign(result.orderId, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { t -> t.result }
                        .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                            override fun onNext(payModel: WeChatPayModel) {
                                // These sign requests are not lifecycle-bound, so the payment is
                                // skipped when the views are already gone.
                                proto_order_name ?: return
                                wxPay(payModel)
                            }

                        })
            } else {
                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .aLiSign(result.orderId, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { t -> t.result }
                        .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                            override fun onNext(sign: String) {
                                proto_order_name ?: return
                                aliPay(sign)
                            }

                        })
            }
        }

    }

    /**
     * Registering this activity before pay() is what routes the outcome to onPayResult.
     */
    private fun wxPay(model: WeChatPayModel) {
        with(mWeChatPayEntry) {
            setModel(model)
            registerListener(this@OrderDeliverActivity)
            setActivity(activity)
            pay()
        }
    }

    /**
     * Same sequence as wxPay, with the Alipay sign string as the model.
     */
    private fun aliPay(info: String) {

        with(mAliPayEntry) {
            setModel(info)
            registerListener(this@OrderDeliverActivity)
            setActivity(activity)
            pay()
        }
    }


    /**
     * Keeps mAddress and the two address views in step: null shows the empty placeholder and
     * clears mAddress, and any other address fills the row.
     */
    private fun updateAddress(address: AddressInfo?) {
        if (address == null) {
            proto_order_address_empty.visibility = View.VISIBLE
            proto_order_address_layout.visibility = View.GONE
            mAddress = null
        } else {
            mAddress = address
            proto_order_address_empty.visibility = View.GONE
            proto_order_address_layout.visibility = View.VISIBLE
            proto_order_address_name_phone.text = "${address.reciver}  ${address.mobile}"
            proto_order_address_add.text = address.fullAddress
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // A fixed order address ignores every picker result.
        if (order.shelfState == 2) return

        when (requestCode) {
            Constants.RequestCode.Address_Choose -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The cast to a nullable type lets a missing extra leave the current address
                    // in place.
                    val currAddress = data?.getSerializableExtra("KEY_OBJECT") as AddressInfo?
                    if (currAddress != null) {
                        updateAddress(currAddress)
                    }
                } else {

                    // For a canceled or other result with no address set, there is nothing to
                    // recheck.
                    val currAddress = mAddress ?: return

                    // clear the selected address if it was deleted meanwhile
                    repositoryManager.obtainRetrofitService(UserService::class.java)
                            .addressList()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { t -> t.result }
                            .compose(RxLifecycleUtils.bindToLifecycle(this@OrderDeliverActivity))
                            .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(errorHandler) {
                                override fun onNext(t: List<AddressInfo>) {
                                    // find becomes true once any entry matches the current id;
                                    // when none matches, the address is cleared and the
                                    // placeholder returns.
                                    var find = false
                                    t.forEach {
                                        if (it.id == currAddress.id) {
                                            find = true
                                            return@forEach
                                        }
                                    }
                                    if (!find) {
                                        updateAddress(null)
                                    }
                                }

                                // A failed check only logs, so the current address stays.
                                override fun onError(t: Throwable) {
                                    t.printStackTrace()
                                }
                            })
                }
            }
        }
    }


    /**
     * Mirrors weChatPayType onto both checkboxes and onto the collapsed row's name and icon.
     */
    private fun updatePayType() {
        proto_order_pay_ali_checkbox.isSelected = !weChatPayType
        proto_order_pay_wechat_checkbox.isSelected = weChatPayType
        proto_order_pay_select_name.text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        proto_order_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }


    /**
     * Expands the pay-method panel from 65 dp to 195 dp over 300 ms; ObjectAnimator sets the
     * layoutParams property each frame with values from HeightEvaluator, while the pay button
     * turns from 0 to 180 degrees alongside.
     */
    private fun showBottomLayout() {

        val evaluator: TypeEvaluator<ViewGroup.LayoutParams> =
                HeightEvaluator(proto_order_pay_layout)


        val params = ViewGroup.LayoutParams(MATCH_PARENT, dp2px(65))
        val params2 = ViewGroup.LayoutParams(MATCH_PARENT, dp2px(195))


        val heightAnim = ObjectAnimator.ofObject(
                proto_order_pay_layout,
                "layoutParams",
                evaluator,
                params,
                params2)

        val animSet = AnimatorSet()

        animSet.play(heightAnim)
        animSet.duration = 300L
        animSet.start()

        val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(0F, 180F)
        valueAnimator.duration = 300L
        valueAnimator.addUpdateListener {
            val fl = it.animatedValue as Float
            proto_order_pay_button.rotation = fl
        }
        valueAnimator.start()
    }

    /**
     * Reverse of showBottomLayout: the panel goes from 195 dp back to 65 dp and the button from
     * 180 back to 0 degrees, also over 300 ms.
     */
    private fun hideBottomLayout() {

        val evaluator: TypeEvaluator<ViewGroup.LayoutParams> =
                HeightEvaluator(proto_order_pay_layout)


        val params = ViewGroup.LayoutParams(MATCH_PARENT, dp2px(195))
        val params2 = ViewGroup.LayoutParams(MATCH_PARENT, dp2px(65))


        val heightAnim = ObjectAnimator.ofObject(
                proto_order_pay_layout,
                "layoutParams",
                evaluator,
                params,
                params2)

        val animSet = AnimatorSet()
        animSet.play(heightAnim)
        animSet.duration = 300L
        animSet.start()

        val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(180F, 0F)
        valueAnimator.duration = 300L
        valueAnimator.addUpdateListener {
            val fl = it.animatedValue as Float
            proto_order_pay_button.rotation = fl
        }
        valueAnimator.start()
    }


    /**
     * Receives EventBus messages tagged TAG_Message and writes their text into the remark view.
     */
    @Subscriber(tag = "TAG_Message")
    fun messageEvent(msg: MessageEvent) {
        proto_order_remark.text = msg.message
    }

    /**
     * Takes strings tagged edit_result as the new deduction, so str must parse as a Double; the
     * button shows what is still due, floored at zero: due 12.5 with deduction 8 gives ¥4.5, and
     * deduction 15 gives ¥0.0.
     */
    @Subscriber(tag = "edit_result")
    fun onEvent(str: String) {
        intPutUseMoney = java.lang.Double.parseDouble(str)
        proto_order_submit.text = "${getString(R.string.confirm_delivery)}  ¥${Math.max(0.0, BigDecimal(maxMoney.toString())
                .subtract(BigDecimal(intPutUseMoney.toString()))
                .toDouble())}"
        // The label shows the amount exactly as given in str, underlined in red.
        proto_order_money_used.text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥$str</font></u>")
    }


    /**
     * Also called from getMoney's onNext; before the balance arrives, only the switch opens and no
     * deduction is set.
     */
    override fun toggleToOn(view: SwitchView) {
        view.setOpened(true)
        userInfo ?: return
        // Defaults to the smaller of balance and amount due, e.g. balance 8 and due 12.5 gives 8.
        // userInfo is non-null past the guard above, and a missing money counts as zero.
        intPutUseMoney = Math.min(userInfo!!.money ?: 0.0, maxMoney)
        // Goes through onEvent so the button and label update the same way as for a typed amount.
        onEvent(intPutUseMoney.toString())
    }

    /**
     * Drops the deduction to 0.0, so the button shows the full amount due, e.g. ¥12.5.
     */
    override fun toggleToOff(view: SwitchView) {
        view.setOpened(false)
        intPutUseMoney = 0.0
        proto_order_submit.text = "${getString(R.string.confirm_delivery)}  ¥${Math.max(0.0, BigDecimal(maxMoney.toString()).subtract(BigDecimal(intPutUseMoney.toString())).toDouble())}"
        proto_order_money_used.text = getString(R.string.use_balance)
    }


    /**
     * Both entries drop this listener before the code is read; the branch follows weChatPayType,
     * not type: WeChat code 0 closes the screen, -2 and -1 show cancel and failure toasts, other
     * codes do nothing, and Alipay 9000 closes the screen while any other code shows a failure
     * toast.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String?) {
        mAliPayEntry.unregisterListener(this)
        mWeChatPayEntry.unregisterListener(this)
        if (weChatPayType) {
            when (errCode) {
                0 -> {
                    finish()
                }
                -2 -> {
                    showToast(R.string.wechat_pay_cancel)
                }
                -1 -> {
                    showToast(R.string.wechat_pay_failed)
                }
            }
        } else {
            when (errCode) {
                9000 -> {
                    finish()
                }
                else -> {
                    showToast(R.string.ali_pay_failed)
                }
            }
        }
    }


}
