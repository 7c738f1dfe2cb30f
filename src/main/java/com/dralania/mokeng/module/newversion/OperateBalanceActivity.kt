/*
 * Runs the checkout screen that pays the rest of a pre-ordered item: it shows the order passed in
 * by the router, starts a merge request with the presenter, and lets the user pick a payment
 * channel, an address, the deposit option and a balance deduction. The contract callbacks
 * (updateAddress, updateExpress, updateCouponMoney, updateDeposit) fill the shared fields
 * mAddress, mUserInfo, mCouponAmount and orderDetail.expressMoney, and totalMoney() reads them
 * every time an amount is shown or capped. The deduction travels mostly through onMoneyEvent,
 * which stores intPutUseMoney and redraws the pay button. Submitting builds one parameter map and
 * hands it to the presenter's createOrder with 1 for WeChat and 0 for Alipay.
 */
package com.dralania.mokeng.module.newversion

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.View
import android.view.ViewGroup

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.ProductShare
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.module.newversion.di.DaggerOperateBalanceComponent
import com.dralania.mokeng.module.newversion.di.OperateBalanceContract
import com.dralania.mokeng.module.newversion.di.OperateBalancePresenter
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.ReduceDetailDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import java.math.BigDecimal

import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.product_activity_operate_order_balance.*

import org.simple.eventbus.Subscriber

/**
 * The activity is its own listener for both SwitchViews, so toggleToOn and toggleToOff receive
 * events for the balance switch and the deposit switch and tell them apart by view id.
 */
@SuppressLint("SetTextI18n")
@Route(path = "/PAGE/prssoduct/order/balance")
class OperateBalanceActivity : MySupportActivity<OperateBalancePresenter>(), OperateBalanceContract.View, SwitchView.OnStateChangedListener {

    /**
     * Filled from the extra named KEY_OBJECT; because it is lateinit, initData checks
     * isInitialized and finishes before any other method can read it.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var orderDetail: OrderDetail

    @JvmField
    @Autowired(name = "KEY_OPEN")
    var business: Boolean = false

    // 1: 微信，其他: 支付宝
    private var defaultPayType: Int = -1

    // 是否展示全部支付方式
    private var showAllPayType:Boolean = false

    // 支付宝或者微信
    private var weChatPayType:Boolean = false

    // 余额抵扣金额
    private var intPutUseMoney: Double = 0.0

    // 应付总额：尾款加运费减优惠
    private fun totalMoney(): BigDecimal {
        // Each double goes through toString() so BigDecimal keeps the printed digits, e.g. 0.1
        // stays exactly 0.1 instead of the double's binary expansion.
        val v1 = BigDecimal(orderDetail.supplementMoney.toString())
        // While the deposit switch is open, shipping is left out of the total; a null expressMoney
        // counts as zero.
        val v2 = if (proto_order_deposit_checkbox.isOpened) BigDecimal.ZERO else
                BigDecimal((orderDetail.expressMoney ?: 0.0).toString())
        val v3 = v1.add(v2)
        // The discount is subtracted last and counts as zero when mCouponAmount or its discount is
        // null; e.g. balance 100.00 plus shipping 10.00 minus discount 15.00 gives 95.00. The
        // result is not floored here, only the pay-button text in onMoneyEvent is.
        val v = BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString())
        return v3.subtract(v)
    }

    // 地址信息
    private var mAddress: AddressInfo? = null

    // 用户信息
    private var mUserInfo: UserInfo? = null

    // 余额抵扣开关是否打开过
    private var moneyCheckBoxOpened: Boolean = false

    // 扣减金额信息
    private var mCouponAmount: CouponAmount? = null

    /**
     * Calls super first, then builds the Dagger component with this activity as the contract view
     * and injects it.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerOperateBalanceComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {

        // Without an order nothing on this screen can be drawn or totalled, so the activity shows
        // a message and closes.
        if (!this::orderDetail.isInitialized) {
            showMessage(getString(R.string.no_product_info))
            finish()
            return
        }

        header_title.text = getString(R.string.check_order)

        header_left.setOnClickListener { finish() }

        // The presenter answers later through the view callbacks; until updateCouponMoney runs,
        // mUserInfo is null, so both switch handlers skip the deduction and the balance dialog
        // does not open.
        mPresenter?.requestMerge(orderDetail.id, orderDetail.getpId(), orderDetail.skuId, business)

        GlideArms.with(activity).load(orderDetail.coverPic).into(proto_order_pic)

        proto_order_name.text = orderDetail.getpName()

        proto_order_sku_properties.text = orderDetail.skuProperties

        proto_order_price.text = "¥${orderDetail.orderMoney}"

        proto_order_step_one.text = "${getString(R.string.deposit)} ¥${BigDecimal(orderDetail.reserveMoney.toString())}"

        proto_order_step_two.text = "${getString(R.string.supplement_payment)} ¥${BigDecimal(orderDetail.supplementMoney.toString())}"

        proto_order_deposit_checkbox.setOnStateChangedListener(this@OperateBalanceActivity)

        proto_order_express_layout.visibility = View.VISIBLE

        // Type 0 shows the free-postage text, 1 the cash-on-delivery text, and any other type
        // shows the shipping fee; the colour below turns red only for that last case.
        proto_order_express.text = when (orderDetail.expressType) {
            0 -> getString(R.string.free_postage)
            1 -> getString(R.string.cash_on_delivery)
            else -> "+¥${orderDetail.expressMoney}"
        }

        proto_order_express.setTextColor(when (orderDetail.expressType) {
            0, 1 -> resources.getColor(R.color.custom_black)
            else -> resources.getColor(R.color.custom_red)
        })

        proto_order_money_checkbox.setOnStateChangedListener(this@OperateBalanceActivity)

        // The balance label starts at zero and is redrawn by onMoneyEvent once a deduction is set.
        proto_order_money_used.text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥0.0</font></u>")

        // The saved channel is 1 for WeChat; every other value is treated as Alipay. The saved
        // default shows its tip, and the other channel shows its set-as-default control.
        defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")

        proto_order_pay_ali_defalut_tips.visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE

        proto_order_pay_ali_defalut.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE

        proto_order_pay_wechat_defalut_tips.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE

        proto_order_pay_wechat_defalut.visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE

        // The saved default also preselects the channel used for this order.
        weChatPayType = defaultPayType == 1

        updatePayType()

    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_operate_order_balance
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.black)
                .init()
    }

    /**
     * One dispatcher for the screen's clickable views, keyed by view id; a return inside a branch
     * leaves the whole method.
     */
    fun onClick(view: View) {

        when (view.id) {

            // Picking a channel changes only this order's channel; the saved default changes only
            // in the two branches below.
            R.id.proto_order_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }

            R.id.proto_order_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }

            // Stores Alipay (0) as the default and swaps which channel shows the tip;
            // weChatPayType is left as it is.
            R.id.proto_order_pay_ali_defalut -> {
                DataHelper.setIntergerSF(this@OperateBalanceActivity.activity, "SP_Pay_Type", 0)
                proto_order_pay_ali_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_ali_defalut.visibility = View.GONE
                proto_order_pay_wechat_defalut_tips.visibility = View.GONE
                proto_order_pay_wechat_defalut.visibility = View.VISIBLE
            }

            R.id.proto_order_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(this@OperateBalanceActivity.activity, "SP_Pay_Type", 1)
                proto_order_pay_ali_defalut_tips.visibility = View.GONE
                proto_order_pay_ali_defalut.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut_tips.visibility = View.VISIBLE
                proto_order_pay_wechat_defalut.visibility = View.GONE
            }

            // Opens the edit page for a remark; messageEvent writes the returned text into the
            // remark view.
            R.id.proto_order_remark_tips ->
                ARouter.getInstance()
                    .build("/PAGE/base/edit")
                    .withString("KEY_TYPE", "TYPE_MESSAGE")
                    .navigation(this@OperateBalanceActivity.activity, Constants.RequestCode.Edit)

            R.id.proto_order_money_used -> {

                // A non-null frozenMoney means the deduction is already fixed, so editing is
                // refused and onClick returns.
                mCouponAmount?.run {

                    if (frozenMoney != null) {
                        showToast(this@OperateBalanceActivity, R.string.amount_confirmed_cannot_modified)
                        return
                    }

                }

                // The edit dialog opens only while the balance switch is on and user info has
                // arrived.
                if (proto_order_money_checkbox.isOpened) {

                    mUserInfo?.run {

                        // The dialog is prefilled with the current deduction (empty when zero),
                        // capped at the smaller of wallet money and the total, e.g. money 50 and
                        // total 95 cap it at 50; its result arrives on the money_result tag in
                        // onMoneyEvent.
                        CommonAlertDialog.builder(activity)
                            .setTitle(getString(R.string.left_money, money.toString()))
                            .setMsg(getString(R.string.fill_in_deduction_amount))
                            .setTitleType(1)
                            .setEditModel(true)
                            .setEditInputType((InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)))
                            .setEditContent(if (intPutUseMoney == 0.0) "" else intPutUseMoney.toString().removeZero())
                            .setEditMax(min(money, totalMoney().toDouble()))
                            .setEditEventTag("money_result")
                            .setPositiveButton(null)
                            .build()
                            .show()

                    }

                }

            }

            R.id.proto_order_pay_button -> {

                // Flips the expanded state of the payment list and animates between the two fixed
                // heights.
                showAllPayType = !showAllPayType

                if (showAllPayType)
                    showBottomLayout()
                else
                    hideBottomLayout()

            }

            // Opens the deposit explanation in the web page route.
            R.id.proto_order_deposit_question ->
                ARouter.getInstance()
                    .build("/PAGE/base/web")
                    .withString("KEY_URL", "https://app.example/agreements/depositAgreement.html")
                    .navigation()

            R.id.proto_order_submit -> {

                // A shipping address is required unless the deposit switch is open.
                if (mAddress == null && !proto_order_deposit_checkbox.isOpened) {
                    showMessage(getString(R.string.shipping_address_not_been_added))
                    return
                }

                // When the deduction exactly covers the total, the user must confirm a full
                // balance payment first; compareTo ignores scale, so 95.00 against 95.0 counts as
                // zero. The confirm handler builds the same map as the path below.
                if (totalMoney().subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {
                    MessageDialog.Builder(activity)
                            .setMessage(R.string.full_balance_pay_confirm)
                            .setConfirm(R.string.confirm_and_pay)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    mPresenter?.run {

                                        // Keys are added only when they apply, so the request
                                        // carries no addressId, remark or balanceMoney when those
                                        // do not apply.
                                        val map: MutableMap<String, Any> = mutableMapOf()

                                        if (proto_order_deposit_checkbox.isOpened)
                                            map["depositMokeng"] = 1

                                        mAddress?.run { map["addressId"] = id }

                                        // Characters up to and including space are trimmed, and
                                        // the remark is left out while it still equals the
                                        // placeholder text.
                                        proto_order_remark.text.toString().trim { it <= ' ' }.let {

                                            if (it != getString(R.string.remark_to_seller))
                                                map["remark"] = it

                                        }

                                        // balanceMoney is sent only while the balance switch is
                                        // on; turning it off also resets intPutUseMoney to zero.
                                        if (proto_order_money_checkbox.isOpened)
                                            map["balanceMoney"] = intPutUseMoney

                                        map["orderId"] = orderDetail.id

                                        // The channel code matches the stored preference encoding:
                                        // 1 WeChat, 0 Alipay.
                                        createOrder(map, if (weChatPayType) 1 else 0)

                                    }
                                }
                            })
                            .show()
                    return
                }

                // Normal path when a part of the total remains to be paid by the chosen channel.
                mPresenter?.run {

                    val map: MutableMap<String, Any> = mutableMapOf()

                    if (proto_order_deposit_checkbox.isOpened)
                        map["depositMokeng"] = 1

                    mAddress?.run { map["addressId"] = id }

                    proto_order_remark.text.toString().trim { it <= ' ' }.let {

                        if (it != getString(R.string.remark_to_seller))
                            map["remark"] = it

                    }

                    if (proto_order_money_checkbox.isOpened)
                        map["balanceMoney"] = intPutUseMoney

                    map["orderId"] = orderDetail.id

                    createOrder(map, if (weChatPayType) 1 else 0)

                }

            }

            // Both address views open the picker with Address_Choose; onActivityResult handles the
            // answer.
            R.id.proto_order_address_empty -> ARouter.getInstance()
                    .build("/PAGE/mine/address/pick")
                    .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())

            R.id.proto_order_address_layout -> ARouter.getInstance()
                        .build("/PAGE/mine/address/pick")
                        .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())

            R.id.bounty_order_coupon_layout -> {

                // The details dialog is blocked only when coupon info exists without a discount;
                // if coupon info has not arrived yet, the dialog is created with null.
                mCouponAmount?.run {

                    if (discountAmount == null) {
                        showMessage(getString(R.string.not_available))
                        return
                    }

                }

                ReduceDetailDialog.newInstance(mCouponAmount).show(supportFragmentManager, "Dialog_Reduce_Detail")

            }

        }

    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    /**
     * Calls the contract's default killMyself explicitly, then closes the activity.
     */
    override fun killMyself() {
        super<OperateBalanceContract.View>.killMyself()
        finish()
    }

    /**
     * The deposit section is shown only when notice equals 1.
     */
    override fun updateDeposit(notice: Int) {
        proto_order_deposit_layout.visibility = if (notice == 1) View.VISIBLE else View.GONE
    }

    /**
     * Null clears the stored address and shows the empty-address prompt; otherwise the address is
     * stored, shown and its id reported to the presenter for this order and SKU.
     */
    override fun updateAddress(address: AddressInfo?) {

        if (address == null) {
            proto_order_address_empty.visibility = View.VISIBLE
            proto_order_address_layout.visibility = View.GONE
            mAddress = null
        }else{

            mAddress = address

            proto_order_address_empty.visibility = View.GONE
            proto_order_address_layout.visibility = View.VISIBLE

            proto_order_address_name_phone.text = "${address.reciver}  ${address.mobile}"
            proto_order_address_add.text = address.fullAddress

            mPresenter?.updateAddress(orderDetail.id, mAddress!!.id, orderDetail.skuId)

        }
    }

    /**
     * Both branches store the new price in orderDetail.expressMoney, which totalMoney reads on its
     * next call; the deduction and pay-button text are not redrawn here.
     */
    override fun updateExpress(express: Express) {

        // A zero price still needs the express type to pick between free postage and cash on
        // delivery; a non-zero price is always shown as a red fee.
        if (express.expressPrice == 0.0) {

            orderDetail.expressMoney = express.expressPrice

            proto_order_express.text = when (express.expressType) {
                0 -> getString(R.string.free_postage)
                1 -> getString(R.string.cash_on_delivery)
                else -> "+¥${orderDetail.expressMoney}"
            }

            proto_order_express.setTextColor(when (express.expressType) {
                0, 1 -> resources.getColor(R.color.custom_black)
                else -> resources.getColor(R.color.custom_red)
            })

        } else {

            orderDetail.expressMoney = express.expressPrice
            proto_order_express.text = "+¥${express.expressPrice}"
            proto_order_express.setTextColor(resources.getColor(R.color.custom_red))

        }

    }

    /**
     * Stores the latest user and coupon data, redraws the discount and wallet labels, then either
     * switches the deduction on for the first time or recomputes it.
     */
    override fun updateCouponMoney(userInfo: UserInfo, couponAmount: CouponAmount, changeUseMoney: Boolean) {

        mUserInfo = userInfo
        mCouponAmount = couponAmount

        if (couponAmount.discountAmount != null) {
            bounty_order_coupon.text = "-¥${couponAmount.discountAmount}"
            bounty_order_coupon.setTextColor(resources.getColor(R.color.custom_red))
        } else {
            bounty_order_coupon.text = getString(R.string.not_available)
            bounty_order_coupon.setTextColor(resources.getColor(R.color.custom_black))
        }

        // A null wallet amount is shown as 0.0.
        proto_order_money_total.text = resources.getString(R.string.left_money, userInfo.money?.toString()?.removeZero() ?: "0.0")

        // The first call turns the balance switch on through toggleToOn, which also sets
        // moneyCheckBoxOpened so later calls take the recompute branch.
        if (!moneyCheckBoxOpened) {     // 还没有打开过余额抵扣
            toggleToOn(proto_order_money_checkbox)
        } else {    // 已打开余额抵扣

            if (changeUseMoney) {

                // Resets the deduction to its largest allowed value: the frozen amount if any,
                // else wallet money, capped at the total; e.g. money 50, no frozen amount, total
                // 30 gives 30.
                intPutUseMoney = min(mCouponAmount?.frozenMoney ?: userInfo.money, totalMoney().toDouble())
                onMoneyEvent("$intPutUseMoney")

            } else {

                // Keeps the user's amount but lowers it if the cap fell; e.g. previous 40, money
                // 50, total 30 gives 30.
                intPutUseMoney = min(min(mCouponAmount?.frozenMoney ?: userInfo.money, totalMoney().toDouble()), intPutUseMoney)
                onMoneyEvent("$intPutUseMoney")

            }

        }

    }

    /**
     * Called by a SwitchView when it is flipped on, and directly from updateCouponMoney; each
     * branch sets view.isOpened itself, and a branch that refuses leaves it closed or closes it.
     */
    override fun toggleToOn(view: SwitchView) {

        when (view.id) {

            R.id.proto_order_money_checkbox -> {

                // With no user info nothing changes and moneyCheckBoxOpened stays false, so the
                // next updateCouponMoney tries again.
                mUserInfo?.run {

                    moneyCheckBoxOpened = true

                    view.isOpened = true

                    // A frozen amount takes priority over wallet money, and either is capped at
                    // the current total.
                    intPutUseMoney = min((mCouponAmount?.frozenMoney ?: money), totalMoney().toDouble())

                    onMoneyEvent("$intPutUseMoney")

                }

            }

            R.id.proto_order_deposit_checkbox -> {

                // Login state comes from the kept cache, not from mUserInfo; without it the user
                // is sent to log in and the switch is not opened.
                val userInfo = cache[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?

                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }

                // Only superVip equal to 1 may use the deposit option; anyone else gets a dialog
                // leading to the VIP center and the switch is forced closed.
                if (userInfo.superVip != 1) {

                    MessageDialog.Builder(activity)
                            .setTitle(R.string.moc_black_card)
                            .setMessage(R.string.moc_black_card_tips)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    ARouter.getInstance()
                                            .build("/PAGE/vip/center")
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                }
                            })
                            .show()

                    view.isOpened = false

                    return
                }

                // The tip keeps appearing until the no-remind choice stores 1; the plain confirm
                // opens the page without storing. The dialog does not block, so the switch opens
                // either way.
                val depositTips = DataHelper.getIntergerSF(activity, "SP_Deposit_Tips")
                if (depositTips != 1) {

                    MessageDialog.Builder(activity)
                            .setMessage(R.string.deposit_tips)
                            .setShowHorizontal(false)
                            .setConfirm(R.string.check_the_details)
                            .setNoRemind(R.string.not_remind_again)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog) {
                                    ARouter.getInstance()
                                            .build("/PAGE/base/web")
                                            .withString("KEY_URL", "https://app.example/agreements/depositAgreement.html")
                                            .navigation()
                                }

                                override fun onNoMind(dialog: BaseDialog) {
                                    DataHelper.setIntergerSF(activity, "SP_Deposit_Tips", 1)

                                    ARouter.getInstance()
                                            .build("/PAGE/base/web")
                                            .withString("KEY_URL", "https://app.example/agreements/depositAgreement.html")
                                            .navigation()
                                }
                            })
                            .show()

                }

                // Collapses the address block; hideAddressLayout reads mAddress to pick the height
                // to start from.
                hideAddressLayout()

                // The switch must be open before the recompute below, so totalMoney already
                // excludes shipping.
                view.isOpened = true

                proto_order_express_layout.visibility = View.GONE

                mUserInfo?.run {

                    intPutUseMoney = min(money, totalMoney().toDouble())

                    onMoneyEvent("$intPutUseMoney")

                }

            }

        }

    }

    /**
     * Called when a SwitchView is flipped off; each branch decides the final isOpened itself.
     */
    override fun toggleToOff(view: SwitchView) {

        when (view.id) {

            R.id.proto_order_money_checkbox -> {

                // A frozen deduction cannot be removed, so the switch is forced back open.
                mCouponAmount?.run {

                    if (frozenMoney != null) {
                        showToast(this@OperateBalanceActivity, R.string.amount_confirmed_cannot_modified)
                        view.isOpened = true
                        return
                    }

                }

                view.isOpened = false

                intPutUseMoney = 0.0

                // With no deduction, the button shows the full total from totalMoney.
                proto_order_submit.text = "${getString(R.string.pay_now1)} ¥${totalMoney()}"

                proto_order_money_used.text = getString(R.string.use_balance)

            }

            R.id.proto_order_deposit_checkbox -> {

                showAddressLayout()

                // Closed before the recompute below so totalMoney includes shipping again.
                view.isOpened = false

                proto_order_express_layout.visibility = View.VISIBLE

                mUserInfo?.run {

                    intPutUseMoney = min(money, totalMoney().toDouble())

                    onMoneyEvent("$intPutUseMoney")

                }
            }

        }
    }

    /**
     * Syncs both check marks and the summary row with weChatPayType.
     */
    private fun updatePayType() {
        proto_order_pay_ali_checkbox.isSelected = !weChatPayType
        proto_order_pay_wechat_checkbox.isSelected = weChatPayType
        proto_order_pay_select_name.text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        proto_order_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    /**
     * Grows the payment list from 65dp to 195dp by animating its layoutParams through
     * HeightEvaluator over 300 ms, while the toggle button rotates from 0 to 180 degrees.
     */
    private fun showBottomLayout() {

        val evaluator = HeightEvaluator(proto_order_pay_layout)
        val start = ViewGroup.LayoutParams(-1, 65.dp2px())
        val end = ViewGroup.LayoutParams(-1, 195.dp2px())
        val animator = ObjectAnimator.ofObject(proto_order_pay_layout, "layoutParams", evaluator, start, end)
        AnimatorSet().apply {
            play(animator)
            duration = 300
            start()
        }
        val animator2 = ValueAnimator.ofFloat(0f, 180f).apply {
            duration = 300
            addUpdateListener { valueAnimator ->
                val currentdeg = valueAnimator.animatedValue as Float
                proto_order_pay_button.rotation = currentdeg
            }
        }
        animator2.start()

    }

    /**
     * Reverse of showBottomLayout: 195dp back to 65dp, rotating from 180 back to 0 degrees.
     */
    private fun hideBottomLayout() {

        val evaluator = HeightEvaluator(proto_order_pay_layout)
        val start = ViewGroup.LayoutParams(-1, 195.dp2px())
        val end = ViewGroup.LayoutParams(-1, 65.dp2px())
        val animator = ObjectAnimator.ofObject(proto_order_pay_layout, "layoutParams", evaluator, start, end)
        AnimatorSet().apply {
            play(animator)
            duration = 300
            start()
        }
        val animator2 = ValueAnimator.ofFloat(180f, 0f).apply {
            duration = 300
            addUpdateListener { valueAnimator ->
                val currentdeg = valueAnimator.animatedValue as Float
                proto_order_pay_button.rotation = currentdeg
            }
        }
        animator2.start()

    }

    /**
     * Expands the address block from 84dp to 149dp without an address or 195dp with one, matching
     * hideAddressLayout's starting heights.
     */
    private fun showAddressLayout() {

        val evaluator = HeightEvaluator(proto_order_address_all_layout)
        val start = ViewGroup.LayoutParams(-1, 84.dp2px())
        val end = ViewGroup.LayoutParams(-1, (if (mAddress == null) 149 else 195).dp2px())
        val animator = ObjectAnimator.ofObject(proto_order_address_all_layout, "layoutParams", evaluator, start, end)
        AnimatorSet().apply {
            play(animator)
            duration = 300
            start()
        }

    }

    private fun hideAddressLayout() {

        val evaluator = HeightEvaluator(proto_order_address_all_layout)
        val start = ViewGroup.LayoutParams(-1, (if (mAddress == null) 149f else 195f).dp2px())
        val end = ViewGroup.LayoutParams(-1, 84.dp2px())
        val animator = ObjectAnimator.ofObject(proto_order_address_all_layout, "layoutParams", evaluator, start, end)
        AnimatorSet().apply {
            play(animator)
            duration = 300
            start()
        }

    }

    /**
     * Receives the remark text from the edit page and puts it in the remark view, where submit
     * reads it.
     */
    @Subscriber(tag = "TAG_Message")
    fun messageEvent(messageEvent: MessageEvent) {
        proto_order_remark.text = messageEvent.message
    }

    @Subscriber(tag = "money_result")
    fun onMoneyEvent(message: String) {

        intPutUseMoney = message.toDouble()

        // The label shows the message text as given, so a direct call shows the double's own
        // formatting, e.g. 30.0.
        proto_order_money_used.text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥$message</font></u>")

        // Remaining amount is the total minus the deduction, floored at zero for display; e.g.
        // total 95.00 and deduction 30.0 show 65.0.
        proto_order_submit.text = "${getString(R.string.pay_now1)} ¥${max(0.0,totalMoney().subtract(BigDecimal(intPutUseMoney.toString())).toDouble())}"

    }

    /**
     * Opens the share dialog with a snapshot of the order's product fields, going through the
     * login callback.
     */
    override fun productShare() {
        ARouter.getInstance()
            .build("/PAGE/product/share/dialog")
            .withSerializable("KEY_OBJECT", ProductShare(orderDetail.protoId, orderDetail.getpName(), orderDetail.coverPic, orderDetail.skuProperties, orderDetail.baseOrderMoney, orderDetail.orderMoney, true, orderDetail.reserveMoney))
            .navigation(activity,LoginNavigationCallbackImpl())
    }

    /**
     * Only the address picker result is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // RequestCode.Address_Choose is the request code used by both address pick navigations.
        if (requestCode == Constants.RequestCode.Address_Choose) {

            // An OK result carries the chosen address under KEY_OBJECT; a missing or null extra is
            // ignored.
            if (resultCode == Activity.RESULT_OK) {
                (data?.getSerializableExtra("KEY_OBJECT") as AddressInfo?)?.let { updateAddress(it) }
            } else {
                // Any other result asks the presenter to check the address already held, if one is
                // set.
                mAddress?.let { mPresenter?.checkAddress(it) }
            }

        }

    }

}
