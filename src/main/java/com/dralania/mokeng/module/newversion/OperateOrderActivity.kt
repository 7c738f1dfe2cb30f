/*
 * Drives an order confirmation screen for one product SKU. The ProtoOrder passed in through
 * ARouter decides which rows appear, mostly by its type: 0 and 2 have two payment steps, while 1
 * and 7 ship goods. The presenter pushes results back through the View callbacks
 * updateCouponMoney, updateExpress, updateAddress and updateDeposit. Switch listeners and
 * event-bus subscribers also change the shared state: mUserInfo, mCouponAmount, mAddress and the
 * balance deduction intPutUseMoney. totalMoney and onMoneyEvent turn that state into the amount
 * due and the submit label. Submit checks the inputs in a fixed order, builds a parameter map and
 * hands it to createOrder.
 */
package com.dralania.mokeng.module.newversion

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.ProductShare
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.di.DaggerOperateOrderComponent
import com.dralania.mokeng.module.newversion.di.OperateOrderContract
import com.dralania.mokeng.module.newversion.di.OperateOrderPresenter
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.ReduceDetailDialog
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import java.math.BigDecimal

import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.product_activity_operate_order.*

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/prssoduct/operate/order")
class OperateOrderActivity : MySupportActivity<OperateOrderPresenter>(), OperateOrderContract.View
    , SwitchView.OnStateChangedListener {

    // Holds the order being confirmed and is required. initData checks isInitialized and closes
    // the screen when nothing was passed. The methods below branch on its type values 0, 1, 2 and
    // 7 to choose rows, totals and request fields. productShare also treats 5, 6 and 9 as types
    // that have no share dialog.
    @Autowired(name = "KEY_OBJECT")
    lateinit var protoOrder: ProtoOrder
    // When this is non-empty, submit sends it as the "extra" parameter.
    @JvmField
    @Autowired(name = "KEY_OTHER")
    var subjectId: String? = null //专题Id
    // Submit always sends this as the "source" parameter, so it defaults to 0 when no extra is
    // given.
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type: Int = 0 //来源

    // This is the stored default payment choice read from "SP_Pay_Type", where 1 selects the
    // weChat option and any other value selects the other option.
    private var defaultPayType: Int = 0

    private var showAllPayType: Boolean = false //是否展示所有支付方式
    // This is the payment choice for this order only. createOrder receives 1 when it is true and 0
    // otherwise. Changing the stored default does not touch it.
    private var weChatPayType: Boolean = false

    // Only updateCouponMoney sets this. Until it arrives, the balance switch does nothing and no
    // deduction is computed.
    private var mUserInfo: UserInfo? = null
    // This is the latest coupon result from the presenter. A non-null frozenMoney locks the
    // balance deduction so that it cannot be edited or switched off.
    private var mCouponAmount: CouponAmount? = null
    // This starts false and becomes true the first time the balance switch opens. It is never set
    // back to false. updateCouponMoney uses it to choose between opening the switch automatically
    // and recomputing the deduction.
    private var moneyCheckBoxOpened: Boolean = false
    // This is the chosen shipping address and is assigned only in updateAddress. Submit checks it,
    // and the address-area animations size themselves by whether it is null.
    private var mAddress: AddressInfo? = null

    // This is the balance amount to deduct, and 0.0 means none. It is sent as balanceMoney only
    // while the balance switch is open.
    private var intPutUseMoney: Double = 0.0

    // Dagger builds the component with this Activity as the contract View, and the inject call
    // then fills mPresenter.
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerOperateOrderComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    // The base class inflates the returned layout id as the screen's content.
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_operate_order
    }

    // Applies a status bar with dark icons, makes the R.id.view placeholder take up the status bar
    // height, and sets a black navigation bar.
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.black)
                .init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The field is lateinit, so if ARouter supplied no order, any later access would throw.
        // Finishing here avoids that.
        if (!this::protoOrder.isInitialized) {
            showMessage(getString(R.string.no_product_info))
            finish()
            return
        }
        header_title.text = getString(R.string.check_order)
        header_left.setOnClickListener { finish() }
        // This first presenter request uses the count shown in the layout and passes type 7 as a
        // flag together with orderId. Later requests from count changes pass only the count, pId
        // and skuId.
        mPresenter?.requestMerge(proto_order_count.text.toString(),
                protoOrder.pId, protoOrder.sku.id, protoOrder.type == 7, protoOrder.orderId)

        GlideArms.with(activity).load(protoOrder.sku.skuPicture).into(proto_order_pic)
        proto_order_name.text = protoOrder.sku.productName
        proto_order_sku_properties.text = protoOrder.sku.skuProperties
        proto_order_price.text = "¥${protoOrder.sku.price}"
        // Types 1 and 7 have no two-step layout. For the other types, step one is highlighted red
        // when state is 1 and step two when state is 3, and the step amounts are then filled in.
        if (protoOrder.type == 1 || protoOrder.type == 7) {
            proto_order_step_layout.visibility = ViewGroup.GONE
        } else {
            proto_order_step_layout.visibility = ViewGroup.VISIBLE
            circle1.setBackgroundResource(if (protoOrder.state == 1) R.drawable.shape_circle_dd1a1a else R.drawable.shape_circle_333333)
            proto_order_step_one.setTextColor(resources.getColor(if (protoOrder.state == 1) R.color.custom_red else R.color.custom_black))
            circle2.setBackgroundResource(if (protoOrder.state == 3) R.drawable.shape_circle_dd1a1a else R.drawable.shape_circle_333333)
            proto_order_step_two.setTextColor(resources.getColor(if (protoOrder.state == 3) R.color.custom_red else R.color.custom_black))
            updatePrice()
        }
        // The quantity row is hidden for types 2 and 7, so for those types the count stays at its
        // layout value.
        proto_order_count_layout.visibility = if (protoOrder.type == 2 || protoOrder.type == 7) ViewGroup.GONE else ViewGroup.VISIBLE
        // A limitBuy of 0 means there is no limit, so the hint is hidden in that case.
        proto_order_buy_limit.visibility = if (protoOrder.limitBuy == 0) ViewGroup.GONE else ViewGroup.VISIBLE
        proto_order_buy_limit.text = getString(R.string.limit_buy_count, protoOrder.limitBuy)
        proto_order_deposit_checkbox.setOnStateChangedListener(this)

        // An expressType of 0 shows free postage and 1 shows cash on delivery. Any other value
        // shows the fee in red.
        proto_order_express.text = when (protoOrder.expressType) {
            0 -> getString(R.string.free_postage)
            1 -> getString(R.string.cash_on_delivery)
            else -> "+¥${protoOrder.expressPrice}"
        }
        proto_order_express.setTextColor(when (protoOrder.expressType) {
            0, 1 -> resources.getColor(R.color.custom_black)
            else -> resources.getColor(R.color.custom_red)
        })
        proto_order_card_switch.setOnStateChangedListener(this)
        // The reserve-card row appears only when the SKU's reserveCard is 1.
        proto_order_card_layout.visibility = if (protoOrder.sku.reserveCard == 1) View.VISIBLE else View.GONE

        proto_order_money_checkbox.setOnStateChangedListener(this)
        // The balance deduction starts at ¥0.0 until updateCouponMoney opens the balance switch.
        proto_order_money_used.text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥0.0</font></u>")

        // A reminder phone number is collected only for types 0 and 2, and submit requires it for
        // those types.
        proto_order_supplement_phone_layout.visibility = if (protoOrder.type == 2
                || protoOrder.type == 0) View.VISIBLE else View.GONE
        // A phone number saved under "SP_Phone" takes precedence. Otherwise the mobile of the
        // cached UserInfo is used, and the field stays empty when neither exists.
        if (!TextUtils.isEmpty(DataHelper.getStringSF(activity, "SP_Phone"))) {
            proto_order_supplement_phone.setText(DataHelper.getStringSF(activity, "SP_Phone"))
        } else {
            (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?)?.apply {
                proto_order_supplement_phone.setText(mobile)
            }
        }
        // Reading the stored default both marks which option is the default and preselects that
        // option for this order.
        defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")
        proto_order_pay_ali_defalut_tips.visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE
        proto_order_pay_ali_defalut.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
        proto_order_pay_wechat_defalut_tips.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
        proto_order_pay_wechat_defalut.visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE
        weChatPayType = defaultPayType == 1
        updatePayType()

        // The remark row is hidden for types 0 and 2, and submit sends a remark only for types
        // other than 2.
        proto_order_remark_layout.visibility = if (protoOrder.type == 0 || protoOrder.type == 2) ViewGroup.GONE else ViewGroup.VISIBLE

        // Submit writes 1 to "SP_Protocol". After one successful submit, later visits therefore
        // start with the agreement switch on and the full tip text, while the switch off shows
        // only the first 10 characters.
        if (DataHelper.getIntergerSF(activity, "SP_Protocol") == 1) {
            proto_order_agreement_checkbox.setOpened(true)
            proto_order_agreement_tips.text = getString(R.string.presale_commodity_payment_agreement_tips)
        } else {
            proto_order_agreement_tips.text = getString(R.string.presale_commodity_payment_agreement_tips).substring(0, 10)
        }
        proto_order_agreement_checkbox.setOnStateChangedListener(this)
        // The agreement row appears only for types 0 and 2, the same types for which submit
        // requires it.
        proto_order_agreement_layout.visibility = if (protoOrder.type == 0 || protoOrder.type == 2) View.VISIBLE else View.GONE
    }

    // Dispatches clicks by view id. Each branch either opens a dialog or page, or changes the
    // local state and the labels.
    fun onClick(v: View) {
        when (v.id) {
            R.id.bounty_order_coupon_layout -> {
                // A coupon result that has a null discount shows "not available". Otherwise,
                // including before any coupon result has arrived, the reduce-detail dialog opens
                // with whatever mCouponAmount holds.
                if (mCouponAmount != null && mCouponAmount!!.discountAmount == null)
                    showMessage(getString(R.string.not_available))
                else
                    ReduceDetailDialog.newInstance(mCouponAmount).show(supportFragmentManager, "Dialog_Reduce_Detail")
            }
            R.id.proto_order_address_empty,
            R.id.proto_order_address_layout -> {
                // The picker is opened for a result, and onActivityResult handles the address it
                // returns under Address_Choose.
                ARouter.getInstance()
                        .build("/PAGE/mine/address/pick")
                        .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            }
            R.id.proto_order_agreement -> {
                ARouter.getInstance().build("/PAGE/base/web")
                        .withString("KEY_URL", "https://shop.example/agreements/reserveAgreement.html").navigation()
            }
            R.id.proto_order_card_question -> {
                // Inflates a small tip view and shows it in a popup anchored to the question icon,
                // which dismisses when touched outside.
                ArmsUtils.inflate(activity, R.layout.widget_layout_popup_tips).apply {
                    findViewById<TextView>(R.id.tv_tag).text = getString(R.string.book_card_tips)
                    SmartPopupWindow.Builder.build(activity, this).setOutsideTouchDismiss(true).createPopupWindow()
                            .showAtAnchorView(v, 3, 2, dp2px(8), 0)
                }

            }
            R.id.proto_order_count -> {
                // An order that comes from a VIP reservation is fixed at one unit, so the quantity
                // cannot be edited.
                if (protoOrder.fromVip) {
                    showMessage(getString(R.string.reserved_quota_limit_buy_one))
                    return
                }
                // The edit dialog caps the input at the available stock, or at the smaller of
                // stock and limitBuy when a limit is set. For example, stock 5 with limitBuy 2
                // gives a cap of 2. The entered value comes back through onCountEvent under the
                // "count_result" tag.
                val countDialog = CommonAlertDialog.builder(activity)
                        .setTitle("${getString(R.string.inventory)}（${protoOrder.sku.availableStock}）")
                        .setMsg(getString(R.string.input_buy_count))
                        .setTitleType(1)
                        .setEditModel(true)
                        .setEditContent(proto_order_count.text.toString())
                        .setEditMax(if (protoOrder.limitBuy == 0) protoOrder.sku.availableStock.toDouble() else min(protoOrder.sku.availableStock.toDouble(), protoOrder.limitBuy.toDouble()))
                        .setEditEventTag("count_result")
                        .setPositiveButton(null).build()
                countDialog.show()
            }
            R.id.proto_order_count_add -> {
                val count = proto_order_count.text.toString().toInt()
                if (protoOrder.fromVip) {
                    showMessage(getString(R.string.reserved_quota_limit_buy_one))
                    return
                }
                // This stops the count at the stock. For example, a count of 5 with stock 5 shows
                // the limit message and leaves the count unchanged.
                if (count >= protoOrder.sku.availableStock) {
                    showMessage(getString(R.string.quantity_exceeds_limit))
                    return
                }
                proto_order_count.text = min(count + 1, protoOrder.sku.availableStock.toInt()).toString()
                // The step amounts depend on the count, so they are redrawn before the presenter
                // is asked again with the new count.
                updatePrice()
                mPresenter?.apply {
                    requestMerge(proto_order_count.text.toString(), protoOrder.pId, protoOrder.sku.id)
                }
            }
            R.id.proto_order_count_subtract -> {
                val count = proto_order_count.text.toString().toInt()
                if (count <= 1) {
                    showMessage(getString(R.string.could_not_be_less))
                    return
                }
                // The count cannot drop below 1 because the guard above returns at 1.
                proto_order_count.text = max(count - 1, 1).toString()
                updatePrice()
                mPresenter?.apply {
                    requestMerge(proto_order_count.text.toString(), protoOrder.pId, protoOrder.sku.id)
                }
            }
            R.id.proto_order_deposit_question -> {
                ARouter.getInstance().build("/PAGE/base/web")
                        .withString("KEY_URL", "https://shop.example/agreements/depositAgreement.html").navigation()
            }

            R.id.proto_order_money_used -> {
                // A frozen amount in the coupon result means the balance amount is fixed, so the
                // deduction dialog is refused.
                if (null != mCouponAmount && null != mCouponAmount!!.frozenMoney) {
                    showToast(this, R.string.amount_confirmed_cannot_modified)
                    return
                }
                if (proto_order_money_checkbox.isOpened && mUserInfo != null) {
                    // The dialog opens only while the balance switch is on and user info has
                    // loaded. The cap is the smaller of the balance and the current total, so a
                    // balance of 50 against a total of 30 gives a cap of 30. The result returns
                    // through onMoneyEvent under "money_result".
                    val deductionDialog = CommonAlertDialog.builder(activity)
                            .setTitle(getString(R.string.left_money, mUserInfo!!.money.toString()))
                            .setMsg(getString(R.string.fill_in_deduction_amount))
                            .setTitleType(1)
                            .setEditModel(true)
                            .setEditInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
                            .setEditContent(if (intPutUseMoney == 0.0) "" else intPutUseMoney.toString().removeZero())
                            .setEditMax(min(mUserInfo!!.money!!, totalMoney().toDouble()))
                            .setEditEventTag("money_result")
                            .setPositiveButton(null).build()
                    deductionDialog.show()
                }
            }
            // Selects the non-weChat option for this order only. The stored default is unchanged.
            R.id.proto_order_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }
            R.id.proto_order_pay_ali_defalut -> {
                // Stores 0 as the default and swaps the four default markers to match what
                // initData shows for a stored value other than 1.
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                proto_order_pay_ali_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_ali_defalut.visibility = View.GONE
                proto_order_pay_wechat_defalut_tips.visibility = View.GONE
                proto_order_pay_wechat_defalut.visibility = View.VISIBLE
            }
            R.id.proto_order_pay_button -> {
                // Each tap flips the expanded state and animates the payment panel open or closed
                // to match.
                showAllPayType = !showAllPayType
                if (showAllPayType) {
                    showBottomLayout()
                } else {
                    hideBottomLayout()
                }
            }
            R.id.proto_order_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            R.id.proto_order_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                proto_order_pay_ali_defalut_tips.visibility = View.GONE
                proto_order_pay_ali_defalut.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut.visibility = View.GONE
            }
            R.id.proto_order_remark_tips -> {
                // The edited remark is written into the remark view by messageEvent, which listens
                // on "TAG_Message".
                ARouter.getInstance().build("/PAGE/base/edit").withString("KEY_TYPE", "TYPE_MESSAGE")
                        .navigation(activity, Constants.RequestCode.Edit)
            }
            R.id.proto_order_submit -> {
                // The checks run in order and the first one that fails stops the submit. The phone
                // number and the agreement are checked for types 0 and 2. The address is checked
                // for types 1 and 7 unless deposit is on, and for any type when the reserve card
                // is on.
                if (protoOrder.type == 2 || protoOrder.type == 0) {
                    if (TextUtils.isEmpty(proto_order_supplement_phone.text.toString())) {
                        showToast(this, R.string.fill_in_phone_number_to_receive_paid_notification)
                        return
                    }
                }
                if (protoOrder.type == 0 || protoOrder.type == 2) {
                    if (!proto_order_agreement_checkbox.isOpened) {
                        showMessage(getString(R.string.agree_agreement_first))
                        return
                    }
                }
                if (protoOrder.type == 1 || protoOrder.type == 7) {
                    if (mAddress == null && !proto_order_deposit_checkbox.isOpened) {
                        showMessage(getString(R.string.shipping_address_not_been_added))
                        return
                    }
                }
                if (mAddress == null && proto_order_card_switch.isOpened) {
                    showMessage(getString(R.string.shipping_address_not_been_added))
                    return
                }
                // Agreement acceptance is recorded here, before the request is sent, so the next
                // visit starts with the agreement switch on.
                DataHelper.setIntergerSF(activity, "SP_Protocol", 1)
                mapOf<String, Any>().let {
                    val map: MutableMap<String, Any> = it.toMutableMap()
                    // A type 7 order is identified by its existing orderId, with an empty string
                    // when that is null. Every other type sends pId and skuId instead.
                    if (protoOrder.type == 7) {
                        map["orderId"] = protoOrder.orderId ?: ""
                    } else {
                        map["pId"] = protoOrder.pId
                        map["skuId"] = protoOrder.sku.id
                    }
                    if (proto_order_money_checkbox.isOpened) {
                        map["balanceMoney"] = intPutUseMoney
                    }

                    if (proto_order_deposit_checkbox.isOpened) {
                        map["depositMokeng"] = 1
                    }
                    if (null != mAddress) {
                        map["addressId"] = mAddress!!.id
                    }
                    // Type 2 sends no count and no remark. A remark is sent only when the trimmed
                    // text differs from the placeholder string, so an untouched placeholder is not
                    // submitted.
                    if (protoOrder.type != 2) {
                        map["buyCounts"] = proto_order_count.text.toString()
                        if (proto_order_remark.text.toString().trim { c -> c <= ' ' } != getString(R.string.remark_to_seller))
                            map["remark"] = proto_order_remark.text.toString().trim { c -> c <= ' ' }
                    }

                    if (protoOrder.type == 0) {
                        map["isVip"] = if (protoOrder.fromVip) 1 else 0
                    }

                    if (protoOrder.type == 2 || protoOrder.type == 0) {
                        map["remindMobile"] = proto_order_supplement_phone.text.toString().trim { c -> c <= ' ' }
                    }
                    map["source"] = type

                    // Unlike the optional fields above, reserveCard is always sent, as 1 or 0.
                    map["reserveCard"] = if (proto_order_card_switch.isOpened) 1 else 0

                    if (subjectId?.isNotEmpty() == true) {
                        map["extra"] = subjectId!!
                    }

                    if (protoOrder.type == 7) {
                        // Type 7 always asks for confirmation before the order is created.
                        MessageDialog.Builder(activity).setMessage(R.string.auction_create_order_tips)
                                .setListener(object : MessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                        mPresenter?.createOrder(map, if (weChatPayType) 1 else 0, protoOrder.type)
                                    }
                                }).show()
                    } else {
                        // The total and the deduction are turned into BigDecimal from their
                        // strings, so double rounding cannot hide an exact match. compareTo
                        // ignores scale, so "30.0" minus "30.0" counts as zero. When the balance
                        // covers the whole total, the user must confirm paying by balance alone.
                        if (BigDecimal(totalMoney().toString()).subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {
                            MessageDialog.Builder(activity).setMessage(R.string.full_balance_pay_confirm)
                                    .setConfirm(R.string.confirm_and_pay)
                                    .setListener(object : MessageDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?) {
                                            mPresenter?.createOrder(map, if (weChatPayType) 1 else 0, protoOrder.type)
                                        }
                                    }).show()
                        } else {
                            // When money is still owed, the order is created at once with the
                            // selected payment option.
                            mPresenter?.createOrder(map, if (weChatPayType) 1 else 0, protoOrder.type)
                        }
                    }
                }
            }
        }
    }

    // This runs when a SwitchView is turned on. Each branch sets the switch state itself, and the
    // card branch sets it only after the dialog is answered.
    override fun toggleToOn(switchView: SwitchView) {
        when (switchView.id) {
            R.id.proto_order_agreement_checkbox -> {
                switchView.setOpened(true)
                proto_order_agreement_tips.text = getString(R.string.presale_commodity_payment_agreement_tips)
            }
            R.id.proto_order_card_switch -> {
                // The reserve card needs an address. Confirming turns the switch on, reveals the
                // address row and calls updateAddress again, which now passes its card-switch
                // condition. Cancelling turns the switch back off.
                MessageDialog.Builder(activity).setMessage(R.string.book_card_switch_tips)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onCancel(dialog: BaseDialog?) {
                                super.onCancel(dialog)
                                switchView.setOpened(false)
                            }

                            override fun onConfirm(dialog: BaseDialog?) {
                                proto_order_card_tips.text = getString(R.string.book_card_tips1)
                                proto_order_card_tips.setTextColor(resources.getColor(R.color.custom_red))
                                switchView.setOpened(true)
                                proto_order_address_layout.visibility = ViewGroup.VISIBLE
                                updateAddress(mAddress)
                            }
                        }).show()
            }
            R.id.proto_order_deposit_checkbox -> {
                (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?).let {
                    if (it == null) {
                        LoginNavigationCallbackImpl.login()
                        return
                    }
                    if (it.superVip != 1) {
                        MessageDialog.Builder(activity).setTitle(R.string.moc_black_card)
                                .setMessage(R.string.moc_black_card_tips)
                                .setListener(object : MessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                        ARouter.getInstance()
                                                .build("/PAGE/vip/center")
                                                .navigation(activity, LoginNavigationCallbackImpl())
                                    }
                                }).show()
                        switchView.setOpened(false)
                        return
                    }
                }
                // The deposit explanation appears until "not remind again" is chosen. Either
                // button of that dialog opens the deposit agreement page.
                if (DataHelper.getIntergerSF(activity, "SP_Deposit_Tips") != 1) {
                    MessageDialog.Builder(activity).setMessage(R.string.deposit_tips).setShowHorizontal(false)
                            .setConfirm(R.string.check_the_details)
                            .setNoRemind(R.string.not_remind_again)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://shop.example/agreements/depositAgreement.html").navigation()
                                }

                                override fun onNoMind(dialog: BaseDialog?) {
                                    DataHelper.setIntergerSF(activity, "SP_Deposit_Tips", 1)
                                    ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://shop.example/agreements/depositAgreement.html").navigation()
                                }
                            }).show()
                }
                // Deposit removes the shipping address area and the express row. totalMoney for
                // types 1 and 7 also drops the express fee while deposit is on, so the deduction
                // is recomputed. For example, price 100 with express 10 and a balance of 200 gives
                // a deduction of 100 instead of 110.
                hideAddressLayout()
                switchView.setOpened(true)
                proto_order_express_layout.visibility = View.GONE
                //账户余额金额
                if (null != mUserInfo) {
                    intPutUseMoney = min(mUserInfo!!.money!!, totalMoney().toDouble())
                    onMoneyEvent(intPutUseMoney.toString())
                }
            }
            R.id.proto_order_money_checkbox -> {
                // Before user info arrives, turning the switch on is ignored and the switch stays
                // off.
                if (null == mUserInfo) return
                moneyCheckBoxOpened = true
                switchView.setOpened(true)
                // A frozen amount takes precedence over the account balance, and both are capped
                // by the total. For example, frozen 20 with balance 50 and a total of 30 gives a
                // deduction of 20.
                intPutUseMoney = min(mCouponAmount?.frozenMoney ?: mUserInfo!!.money!!, totalMoney().toDouble())
                onMoneyEvent(intPutUseMoney.toString())
            }
        }
    }

    // This runs when a SwitchView is turned off and mirrors toggleToOn for each switch.
    override fun toggleToOff(switchView: SwitchView) {
        when (switchView.id) {
            R.id.proto_order_agreement_checkbox -> {
                switchView.setOpened(false)
                proto_order_agreement_tips.text = getString(R.string.presale_commodity_payment_agreement_tips).substring(0, 10)
            }
            // Turning off the reserve card hides the address row. mAddress is kept, and submit
            // still sends addressId when it is set.
            R.id.proto_order_card_switch -> {
                proto_order_card_tips.text = getString(R.string.book_card_switch_tips1)
                proto_order_card_tips.setTextColor(resources.getColor(R.color.custom_gray))
                switchView.setOpened(false)
                proto_order_address_layout.visibility = ViewGroup.GONE
            }
            // Turning off deposit brings back the address area and the express row. Because
            // totalMoney again includes the express fee, the deduction is recomputed against the
            // larger total.
            R.id.proto_order_deposit_checkbox -> {
                showAddressLayout()
                switchView.setOpened(false)
                proto_order_express_layout.visibility = View.VISIBLE
                //重新计算余额抵扣金额
                if (null != mUserInfo) {
                    intPutUseMoney = min(mUserInfo!!.money!!, totalMoney().toDouble())
                    onMoneyEvent(intPutUseMoney.toString())
                }
            }
            R.id.proto_order_money_checkbox -> {
                // A frozen amount cannot be released, so the switch is forced back on and the
                // deduction is kept.
                if (null != mCouponAmount && null != mCouponAmount!!.frozenMoney) {
                    showToast(this, R.string.amount_confirmed_cannot_modified)
                    switchView.setOpened(true)
                    return
                }
                // With the switch off, the deduction is cleared and the submit label shows the
                // full total.
                switchView.setOpened(false)
                intPutUseMoney = 0.0
                proto_order_submit.text = getString(R.string.create_order) + " ¥" + totalMoney()
                proto_order_money_used.text = getString(R.string.use_balance)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscriber(tag = "TAG_Message")
    fun messageEvent(event: MessageEvent) {
        // The remark text comes from the "TAG_Message" event.
        proto_order_remark.text = event.message
    }

    @SuppressLint("SetTextI18n")
    @Subscriber(tag = "count_result")
    fun onCountEvent(event: String) {
        proto_order_count.text = event
        updatePrice()
        mPresenter?.apply {
            requestMerge(proto_order_count.text.toString(), protoOrder.pId, protoOrder.sku.id)
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscriber(tag = "money_result")
    fun onMoneyEvent(event: String) {
        intPutUseMoney = event.toDouble()
        proto_order_money_used.text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥$event" + "</font></u>")
        proto_order_submit.text = getString(R.string.create_order) + " ¥" + max(0.0, BigDecimal(totalMoney().toString()).subtract(BigDecimal(intPutUseMoney.toString())).toDouble())
    }

    @SuppressLint("SetTextI18n")
    override fun showMessage(message: String) {
        showToast(this, message)
    }

    // Finishes the Activity after the base class has handled the kill request.
    override fun killMyself() {
        super.killMyself()
        finish()
    }

    override fun updateDeposit(depositState: Int) {
        // The deposit row appears only when the presenter reports state 1 and the order type is 1
        // or 7.
        proto_order_deposit_layout.visibility = if (depositState == 1 && (protoOrder.type == 1 || protoOrder.type == 7)) View.VISIBLE else View.GONE
    }

    override fun updateExpress(express: Express) {
        // A zero price keeps the label chosen by expressType, the same mapping that initData uses.
        // The nonzero branch always shows the fee in red.
        if (express.expressPrice == 0.0) {
            protoOrder.expressPrice = express.expressPrice!!
            proto_order_express.text = when (express.expressType) {
                0 -> getString(R.string.free_postage)
                1 -> getString(R.string.cash_on_delivery)
                else -> "+¥${protoOrder.expressPrice}"
            }
            proto_order_express.setTextColor(when (express.expressType) {
                0, 1 -> resources.getColor(R.color.custom_black)
                else -> resources.getColor(R.color.custom_red)
            })
        } else {
            // A nonzero price from the server overwrites protoOrder.expressPrice, which totalMoney
            // adds for types 1 and 7.
            protoOrder.expressPrice = express.expressPrice!!
            proto_order_express.text = "+¥${express.expressPrice}"
            proto_order_express.setTextColor(resources.getColor(R.color.custom_red))
        }
    }

    override fun productShare() {
        // No share dialog is opened for types 5, 6, 9 and 7. When the SKU has no protoId, the
        // dialog receives a null object.
        if (protoOrder.type != 5 && protoOrder.type != 6
                && protoOrder.type != 9 && protoOrder.type != 7) {
            ARouter.getInstance().build("/PAGE/product/share/dialog")
                    .withSerializable(
                            "KEY_OBJECT",
                            if (protoOrder.sku.protoId != null) ProductShare(protoOrder.sku.protoId!!,
                                    protoOrder.sku.productName,
                                    protoOrder.sku.skuPicture,
                                    protoOrder.sku.skuProperties,
                                    when (protoOrder.type) {
                                        // The first price is the SKU price for types 1 and 7 and
                                        // the reserve price for types 0 and 2. The next price is
                                        // oldPrice plus supplementPrice for type 2 and the SKU
                                        // price otherwise. The flag is true for types 1 and 7, and
                                        // the last value is the reserve price for type 0, oldPrice
                                        // for type 2 and null otherwise.
                                        1, 7 -> {
                                            protoOrder.sku.price
                                        }
                                        0, 2 -> {
                                            protoOrder.sku.reservePrice
                                        }
                                        else -> 0.0
                                    }, if (protoOrder.type == 2)
                                (protoOrder.sku.oldPrice!! + (protoOrder.sku.supplementPrice?.toDouble() ?: 0.0))
                            else
                                protoOrder.sku.price, (protoOrder.type == 7 || protoOrder.type == 1),
                                    when (protoOrder.type) {
                                        0 -> {
                                            protoOrder.sku.reservePrice
                                        }
                                        2 -> {
                                            protoOrder.sku.oldPrice
                                        }
                                        else -> null
                                    }
                            ) else null
                    )
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
    }

    // Returns the amount due before the balance deduction, computed in BigDecimal from string
    // forms of the doubles. Type 0 gives reservePrice × count − discount. Types 1 and 7 give price
    // × count − discount + express, with express dropped while deposit is on, so 99.9 × 2 − 10 + 8
    // = 197.8. Type 2 gives reservePrice − discount and ignores the count. Any other type gives 0.
    private fun totalMoney(): BigDecimal {
        return when (protoOrder.type) {
            0 -> {
                BigDecimal(protoOrder.sku.reservePrice.toString())
                        .multiply(BigDecimal(proto_order_count.text.toString()))
                        .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
            }
            1, 7 -> {
                BigDecimal(protoOrder.sku.price.toString())
                        .multiply(BigDecimal(proto_order_count.text.toString()))
                        .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
                        .add(if (proto_order_deposit_checkbox.isOpened) BigDecimal.ZERO else BigDecimal(protoOrder.expressPrice.toString()))
            }
            2 -> {
                BigDecimal(protoOrder.sku.reservePrice.toString())
                        .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
            }
            else -> BigDecimal.ZERO
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updatePrice() {
        if (protoOrder.type != 1 && protoOrder.type != 7) {
            proto_order_step_one.text = when (protoOrder.type) {
                0 -> "${getString(R.string.deposit)} ¥${BigDecimal(protoOrder.sku.reservePrice.toString()).multiply(BigDecimal(proto_order_count.text.toString()))}"
                2 -> "${getString(R.string.price_transfer)} ¥${BigDecimal(protoOrder.sku.reservePrice.toString()).multiply(BigDecimal(proto_order_count.text.toString()))}"
                else -> ""
            }
            proto_order_step_two.text = when (protoOrder.type) {
                0 -> "${getString(R.string.supplement_payment)} ¥${BigDecimal(protoOrder.sku.supplementPrice!!.toString()).multiply(BigDecimal(proto_order_count.text.toString()))}"
                2 -> "${getString(R.string.supplement_payment)} ¥${BigDecimal(protoOrder.sku.supplementPrice!!.toString()).multiply(BigDecimal(proto_order_count.text.toString()))}"
                else -> ""
            }
        }
    }

    // The two checkboxes and the summary name and icon all follow weChatPayType, so every
    // selection change should go through this method.
    private fun updatePayType() {
        proto_order_pay_ali_checkbox.isSelected = !weChatPayType
        proto_order_pay_wechat_checkbox.isSelected = weChatPayType
        proto_order_pay_select_name.text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        proto_order_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    // The presenter calls this with fresh user and coupon data. On the first call the balance
    // switch is opened through toggleToOn. After that, changeUseMoney resets the deduction to its
    // cap, which is frozenMoney or the balance and at most the total. Otherwise the user's amount
    // is kept but lowered to the cap, so 40 against a cap of 30 becomes 30 and 20 stays 20.
    override fun updateCouponMoney(userInfo: UserInfo, couponAmount: CouponAmount, changeUseMoney: Boolean) {
        mUserInfo = userInfo
        mCouponAmount = couponAmount
        if (null == couponAmount.discountAmount) {
            bounty_order_coupon.text = getString(R.string.not_available)
            bounty_order_coupon.setTextColor(resources.getColor(R.color.custom_black))
        } else {
            bounty_order_coupon.text = "-¥${couponAmount.discountAmount}"
            bounty_order_coupon.setTextColor(resources.getColor(R.color.custom_red))
        }
        // Shows the account balance with trailing zeros removed, or 0.0 when the money value is
        // null.
        proto_order_money_total.text = resources.getString(R.string.left_money, userInfo.money?.toString()?.removeZero() ?: "0.0")
        if (!moneyCheckBoxOpened) {
            toggleToOn(proto_order_money_checkbox)
        } else {
            if (changeUseMoney) {
                intPutUseMoney = min(couponAmount.frozenMoney ?: userInfo.money!!, totalMoney().toDouble())
                onMoneyEvent(intPutUseMoney.toString())
            } else {
                intPutUseMoney = min(min(couponAmount.frozenMoney ?: userInfo.money!!, totalMoney().toDouble()), intPutUseMoney)
                onMoneyEvent(intPutUseMoney.toString())
            }
        }
    }

    private fun showBottomLayout() {
        // Animates the payment panel from 65dp to 195dp tall over 300ms by passing LayoutParams
        // through HeightEvaluator. At the same time, the toggle button rotates from 0 to 180
        // degrees.
        ObjectAnimator.ofObject(proto_order_pay_layout, "layoutParams", HeightEvaluator(proto_order_pay_layout),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65)),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195))
        ).apply {
            val animatorSet = AnimatorSet()
            animatorSet.play(this)
            animatorSet.duration = 300
            animatorSet.start()
        }
        //动画
        ValueAnimator.ofFloat(0f, 180f).apply {
            duration = 300
            addUpdateListener {
                proto_order_pay_button.rotation = it.animatedValue as Float
            }
            start()
        }
    }

    private fun hideBottomLayout() {
        // This reverses showBottomLayout, shrinking the panel from 195dp back to 65dp and rotating
        // the button back to 0.
        ObjectAnimator.ofObject(proto_order_pay_layout, "layoutParams", HeightEvaluator(proto_order_pay_layout),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195)),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65))
        ).apply {
            val animatorSet = AnimatorSet()
            animatorSet.play(this)
            animatorSet.duration = 300
            animatorSet.start()
        }
        //动画
        ValueAnimator.ofFloat(180f, 0f).apply {
            duration = 300
            addUpdateListener {
                proto_order_pay_button.rotation = it.animatedValue as Float
            }
            start()
        }
    }

    private fun showAddressLayout() {
        // Animates the address area from 84dp to its full height. The full height is 149dp while
        // no address is set, for the empty prompt, and 196dp once an address exists.
        ObjectAnimator.ofObject(proto_order_address_all_layout, "layoutParams", HeightEvaluator(proto_order_address_all_layout),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(84)),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(if (null == mAddress) 149f else 196f))
        ).apply {
            val animatorSet = AnimatorSet()
            animatorSet.play(this)
            animatorSet.duration = 300
            animatorSet.start()
        }
    }

    private fun hideAddressLayout() {
        // Collapses the address area to 84dp, starting from the same height showAddressLayout
        // would have expanded it to.
        ObjectAnimator.ofObject(proto_order_address_all_layout, "layoutParams", HeightEvaluator(proto_order_address_all_layout),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(if (null == mAddress) 149 else 196)),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(84))
        ).apply {
            val animatorSet = AnimatorSet()
            animatorSet.play(this)
            animatorSet.duration = 300
            animatorSet.start()
        }
    }

    override fun updateAddress(address: AddressInfo?) {
        // The address is always stored, but the rows change only for types other than 0 and 2, or
        // when the reserve-card switch is on. Within that case, a null address shows the empty
        // prompt. Every type except 7 also passes the new address and the current count to the
        // presenter.
        mAddress = address
        if ((protoOrder.type != 2 && protoOrder.type != 0) || proto_order_card_switch.isOpened) {
            if (address == null) {
                proto_order_address_empty.visibility = View.VISIBLE
                proto_order_address_layout.visibility = View.GONE
            } else {
                proto_order_address_empty.visibility = View.GONE
                proto_order_address_layout.visibility = View.VISIBLE
                proto_order_address_name_phone.text = "${address.reciver}  ${address.mobile}"
                proto_order_address_add.text = address.fullAddress
                if (protoOrder.type != 7)
                    mPresenter?.updateAddress(protoOrder.pId, mAddress!!.id, protoOrder.sku.id, proto_order_count.text.toString())
            }
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RequestCode.Address_Choose is the address picker request code from onClick. If the
        // user backs out, the presenter rechecks the address already chosen.
        if (requestCode == Constants.RequestCode.Address_Choose) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns its choice under "KEY_OBJECT". A missing extra leaves the
                // current address unchanged.
                val addressInfo = data?.getSerializableExtra("KEY_OBJECT") as AddressInfo?
                if (addressInfo != null)
                    updateAddress(addressInfo)
            } else {
                if (mAddress != null) {
                    mPresenter?.checkAddress(mAddress!!)
                }
            }
        }
    }
}
