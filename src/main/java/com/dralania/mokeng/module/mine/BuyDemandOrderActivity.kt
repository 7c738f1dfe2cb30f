/*
 * Drives the checkout screen for a buy-demand order that arrives through the router as a
 * BuyDemandOrder: it fills the product, price steps, postage, phone, pay-method, remark and
 * agreement rows in initData, then waits for the presenter to call back. updateCouponMoney stores
 * the user's balance and the coupon, and updateAddress stores the chosen address; these held
 * values feed totalMoney(), the balance switch and the submit checks. orderInfo.type decides which
 * rows show: type 1 adds the reminder phone and agreement, and type 0 shows the remark and hides
 * the second price step. Submitting builds a parameter map and hands it to the presenter's
 * createOrder, after a confirm dialog when the balance covers the whole amount.
 */
package com.dralania.mokeng.module.mine

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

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
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.ProductShare
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.di.BuyDemandOrderContract
import com.dralania.mokeng.module.mine.di.BuyDemandOrderPresenter
import com.dralania.mokeng.module.mine.di.DaggerBuyDemandOrderComponent
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.ReduceDetailDialog
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import java.math.BigDecimal

import org.simple.eventbus.Subscriber

/**
 * ARouter opens this screen by this path; the order is delivered in the extras under KEY_OBJECT.
 */
@Route(path = "/PAGE/buymemand/order")
class BuyDemandOrderActivity : MySupportActivity<BuyDemandOrderPresenter>(), BuyDemandOrderContract.View, SwitchView.OnStateChangedListener {

    /**
     * Whether the pay-method panel is expanded; each tap on the pay button flips it and runs the
     * matching animation.
     */
    private var showAllPayType = false
    /**
     * True selects the weChat option, false the other one; updatePayType mirrors it on the check
     * icons and label, and createOrder receives it as 1 or 0.
     */
    private var weChatPayType = false
    /**
     * Saved default pay method read from SP_Pay_Type; 1 means the weChat option is the default,
     * and any other value, including 0 when nothing is saved, means the other one.
     */
    private var defaultPayType = 0
    /**
     * Last address given to updateAddress; submit requires it unless the order is type 1 with the
     * card switch off.
     */
    private var mAddress: AddressInfo? = null
    private var mCouponAmount: CouponAmount? = null
    private var mUserInfo: UserInfo? = null
    /**
     * Balance amount to deduct, in yuan as a double; 0.0 while the balance switch is off, and set
     * through onMoneyEvent otherwise.
     */
    private var intPutUseMoney = 0.0
    /**
     * Set once the balance switch has been turned on by toggleToOn; until then each
     * updateCouponMoney call tries to open the switch automatically.
     */
    private var moneyCheckBoxOpened = false

    /**
     * Filled by ARouter's injection from the KEY_OBJECT extra; initData checks isInitialized
     * before any other use.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var orderInfo: BuyDemandOrder

    /**
     * Amount still to pay before any balance is used: transfer price minus the bond already paid
     * minus the coupon discount, or minus 0 with no coupon. The double discount goes through
     * toString so BigDecimal gets its decimal text and not the double's exact binary expansion.
     * Example: price "300", bondPrice "50", discount 20.0 gives 300 - 50 - 20.0 = 230.0.
     */
    private fun totalMoney(): BigDecimal {
        return BigDecimal(orderInfo.price)
                .subtract(BigDecimal(orderInfo.bondPrice))
                .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        // Dagger injection supplies mPresenter with this activity as its view; the presenter calls
        // in initData and onClick rely on it.
        DaggerBuyDemandOrderComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    /**
     * Returns the layout id the base activity inflates, so the findViewById calls below find their
     * views.
     */
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.buy_demand_activity_order

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.black)
                .init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // If the route did not supply KEY_OBJECT, the lateinit field is still unset. Finish before
        // any later access throws.
        if (!this::orderInfo.isInitialized) {
            showMessage(getString(R.string.no_product_info))
            finish()
            return
        }
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.check_order)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        // Asks the presenter for data tied to this order id; mPresenter is nullable, so nothing is
        // requested if injection gave none.
        mPresenter?.run { requestMerge(orderInfo.orderId) }

        GlideArms.with(activity).load(orderInfo.coverPic).into(findViewById<ImageView>(R.id.proto_order_pic))
        findViewById<TextView>(R.id.proto_order_name).text = orderInfo.name
        findViewById<TextView>(R.id.proto_order_sku_properties).text = orderInfo.skuProperties
        findViewById<FontTextView>(R.id.proto_order_price).text = "¥${orderInfo.basePrice}"
        findViewById<FontTextView>(R.id.proto_order_step_one).text = "转让价 ¥${orderInfo.price}"
        findViewById<FontTextView>(R.id.proto_order_step_bond).text = "(已付¥${orderInfo.bondPrice})"
        // Type 0 has a single price step, so the connecting line, second circle and final-payment
        // step are hidden; other types show the supplement price there.
        if (orderInfo.type == 0) {
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<View>(R.id.circle2).visibility = View.GONE
            findViewById<FontTextView>(R.id.proto_order_step_two).visibility = View.GONE
        } else {
            findViewById<FontTextView>(R.id.proto_order_step_two).text = "尾款 ¥${orderInfo.supplementPrice}"
        }
        // expressType 0 and 1 show fixed text in black; any other value shows the extra postage in
        // red.
        findViewById<TextView>(R.id.proto_order_express).text =
                when (orderInfo.expressType) {
                    0 -> getString(R.string.free_postage)
                    1 -> getString(R.string.cash_on_delivery)
                    else -> "+¥${orderInfo.expressPrice}"
                }
        findViewById<TextView>(R.id.proto_order_express).setTextColor(if (orderInfo.expressType == 0 || orderInfo.expressType == 1) {
            resources.getColor(R.color.custom_black)
        } else {
            resources.getColor(R.color.custom_red)
        })

        // This activity is the listener for all three switches, so toggleToOn and toggleToOff
        // branch on the view id.
        findViewById<SwitchView>(R.id.proto_order_card_switch).setOnStateChangedListener(this)
        // The reserve-card row is shown only when the order has reserveCard == 1.
        findViewById<RelativeLayout>(R.id.proto_order_card_layout).visibility = if (orderInfo.reserveCard == 1) View.VISIBLE else View.GONE
        findViewById<SwitchView>(R.id.proto_order_money_checkbox).setOnStateChangedListener(this)
        // Starts the balance label at ¥0.0 underlined in red; onMoneyEvent rewrites it with the
        // real amount.
        findViewById<TextView>(R.id.proto_order_money_used).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥0.0</font></u>")


        // The reminder phone is only for type 1 orders; it is prefilled from the saved SP_Phone
        // value, or from the cached UserInfo mobile when nothing is saved.
        findViewById<RelativeLayout>(R.id.proto_order_supplement_phone_layout).visibility = if (orderInfo.type == 1) View.VISIBLE else View.GONE
        val savePhone = DataHelper.getStringSF(activity, "SP_Phone")
        if (!TextUtils.isEmpty(savePhone)) {
            findViewById<EditText>(R.id.proto_order_supplement_phone).setText(savePhone)
        } else {
            val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
            if (userInfo != null) {
                findViewById<EditText>(R.id.proto_order_supplement_phone).setText(userInfo.mobile)
            }
        }


        // The two default-labels work as a pair: whichever option is the saved default shows its
        // tips text, and the other shows its set-as-default button. The same rows are swapped when
        // a default is chosen in onClick.
        defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")
        findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = if (defaultPayType == 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = if (defaultPayType == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = if (defaultPayType == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = if (defaultPayType == 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The initial selection follows the saved default, so a saved 1 starts with weChatPayType
        // true.
        weChatPayType = defaultPayType == 1
        updatePayType()

        findViewById<RelativeLayout>(R.id.proto_order_remark_layout).visibility = if (orderInfo.type == 1) View.GONE else View.VISIBLE
        // Once an order has been submitted, SP_Protocol is 1 and the agreement switch starts on
        // with the full tips text; otherwise only the first 10 characters are shown.
        if (DataHelper.getIntergerSF(activity, "SP_Protocol") == 1) {
            findViewById<SwitchView>(R.id.proto_order_agreement_checkbox).isOpened = true
            findViewById<TextView>(R.id.proto_order_agreement_tips).text = getString(R.string.presale_commodity_payment_agreement_tips)
        } else {
            findViewById<TextView>(R.id.proto_order_agreement_tips).text = getString(R.string.presale_commodity_payment_agreement_tips).substring(0, 10)
        }
        findViewById<SwitchView>(R.id.proto_order_agreement_checkbox).setOnStateChangedListener(this)
        findViewById<LinearLayout>(R.id.proto_order_agreement_layout).visibility = if (orderInfo.type == 1) View.VISIBLE else View.GONE
    }

    fun onClick(view: View) {
        when (view.id) {
            // With a coupon result that has no discount, the detail dialog is not opened and a
            // not-available message is shown.
            R.id.bounty_order_coupon_layout -> {
                if (mCouponAmount != null && mCouponAmount!!.discountAmount == null) {
                    showMessage(getString(R.string.not_available))
                    return
                }
                ReduceDetailDialog.newInstance(mCouponAmount).show(supportFragmentManager, "Dialog_Reduce_Detail")
            }
            // Both the empty placeholder and the filled address row open the address picker; its
            // result comes back in onActivityResult under Address_Choose.
            R.id.proto_order_address_empty, R.id.proto_order_address_layout -> {
                ARouter.getInstance()
                        .build("/PAGE/mine/address/pick")
                        .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            }
            R.id.proto_order_agreement -> {
                ARouter
                        .getInstance()
                        .build("/PAGE/base/web")
                        .withString("KEY_URL", "https://app.example/agreements/reserveAgreement.html")
                        .navigation()
            }
            R.id.proto_order_card_question -> {
                // Shows the reserve-card help text in a popup anchored to the tapped icon, offset
                // 8dp, and closed by touching outside it.
                val popUpView = ArmsUtils.inflate(activity, R.layout.widget_layout_popup_tips)
                popUpView.findViewById<TextView>(R.id.tv_tag).text = getString(R.string.book_card_tips)
                val smartPopupWindow = SmartPopupWindow.Builder.build(activity, popUpView)
                        .setOutsideTouchDismiss(true)
                        .createPopupWindow()
                smartPopupWindow.showAtAnchorView(view, 3, 2, dp2px(8), 0)
            }
            R.id.proto_order_money_used -> {
                // A non-null frozenMoney means the balance amount is fixed, so editing is refused;
                // toggleToOff keeps the same rule.
                if (mCouponAmount?.frozenMoney != null) {
                    showToast(this, R.string.amount_confirmed_cannot_modified)
                    return
                }
                // Opens a numeric edit dialog only while the balance switch is on and user info
                // has arrived. Input is capped at the smaller of the balance and totalMoney(), and
                // the result is posted with the money_result tag, which reaches onMoneyEvent.
                // Example: balance 100, total 80 gives a cap of 80.
                if (findViewById<SwitchView>(R.id.proto_order_money_checkbox).isOpened && mUserInfo != null) {
                    CommonAlertDialog.builder(activity)
                            .setTitle(getString(R.string.left_money, mUserInfo!!.money.toDouble().toString()))
                            .setMsg(getString(R.string.fill_in_deduction_amount))
                            .setTitleType(1)
                            .setEditModel(true)
                            .setEditInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
                            .setEditContent(if (intPutUseMoney == 0.0) "" else removeZero(intPutUseMoney.toString()))
                            .setEditMax(Math.min(mUserInfo!!.money, totalMoney().toDouble()))
                            .setEditEventTag("money_result")
                            .setPositiveButton(null)
                            .build()
                            .show()
                }
            }
            R.id.proto_order_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }
            R.id.proto_order_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            // Saves the weChat option as default and swaps the four default labels to match; the
            // current selection in weChatPayType is left as it is.
            R.id.proto_order_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = View.GONE
            }
            R.id.proto_order_pay_ali_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.proto_order_pay_ali_defalut).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut_tips).visibility = View.GONE
                findViewById<TextView>(R.id.proto_order_pay_wechat_defalut).visibility = View.VISIBLE
            }
            // Expands the pay panel from 65dp to 195dp and turns the arrow 0 to 180 degrees, or
            // reverses both, over 300ms.
            R.id.proto_order_pay_button -> {
                showAllPayType = !showAllPayType
                if (showAllPayType) {
                    showBottomLayout()
                } else {
                    hideBottomLayout()
                }
            }
            // Opens the edit page for a remark; the text returns through the TAG_Message event
            // handled by messageEvent.
            R.id.proto_order_remark_tips -> {
                ARouter.getInstance()
                        .build("/PAGE/base/edit")
                        .withString("KEY_TYPE", "TYPE_MESSAGE")
                        .navigation(activity, Constants.RequestCode.Edit)
            }
            R.id.proto_order_submit -> {
                // Type 1 orders need a reminder phone and an accepted agreement before anything
                // else is checked.
                if (orderInfo.type == 1 && TextUtils.isEmpty(findViewById<EditText>(R.id.proto_order_supplement_phone).text.toString())) {
                    showToast(this, R.string.fill_in_phone_number_to_receive_paid_notification)
                    return
                }
                if (orderInfo.type == 1 && !findViewById<SwitchView>(R.id.proto_order_agreement_checkbox).isOpened) {
                    showMessage(getString(R.string.agree_agreement_first))
                    return
                }
                // A type 1 order with the card switch off needs no address; every other case stops
                // here when no address is held.
                if (orderInfo.type == 1 && !findViewById<SwitchView>(R.id.proto_order_card_switch).isOpened) {
                    // 尾款订单未开启预定卡时无需收货地址
                } else if (mAddress == null) {
                    showMessage(getString(R.string.shipping_address_not_been_added))
                    return
                }
                if (mAddress == null && findViewById<SwitchView>(R.id.proto_order_card_switch).isOpened) {
                    showMessage(getString(R.string.shipping_address_not_been_added))
                    return
                }
                // Records acceptance so the agreement switch starts on next time; this runs for
                // every order that passes the checks, including type 0.
                DataHelper.setIntergerSF(activity, "SP_Protocol", 1)
                val params = mutableMapOf<String, Any>()
                params["orderId"] = orderInfo.orderId
                // balanceMoney is sent only while the balance switch is on, even when its value is
                // 0.0.
                if (findViewById<SwitchView>(R.id.proto_order_money_checkbox).isOpened) {
                    params["balanceMoney"] = intPutUseMoney
                }
                if (mAddress != null) {
                    params["addressId"] = mAddress!!.id
                }
                // For type 0 the remark is sent only when it differs from the placeholder text, so
                // an untouched remark row sends no remark.
                if (orderInfo.type == 0) {
                    if (findViewById<TextView>(R.id.proto_order_remark).text.toString().trim { it <= ' ' } != getString(R.string.remark_to_seller)) {
                        params["remark"] = findViewById<TextView>(R.id.proto_order_remark).text.toString().trim { it <= ' ' }
                    }
                }
                if (orderInfo.type == 1) {
                    params["remindMobile"] = findViewById<EditText>(R.id.proto_order_supplement_phone).text.toString().trim { it <= ' ' }
                }
                params["reserveCard"] = if (findViewById<SwitchView>(R.id.proto_order_card_switch).isOpened) 1 else 0

                // When the balance covers the whole amount, the user must confirm before the order
                // is created. compareTo is used because equals would also compare scale: 230.0
                // minus 230.0 is 0.0, which equals ZERO by compareTo but not by equals.
                if (totalMoney().subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {
                    MessageDialog.Builder(activity)
                            .setMessage(R.string.full_balance_pay_confirm)
                            .setConfirm(R.string.confirm_and_pay)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    mPresenter?.run {
                                        // The pay method is sent as 1 for the weChat option and 0
                                        // otherwise, together with the order type.
                                        createOrder(params, if (weChatPayType) 1 else 0, orderInfo.type)
                                    }
                                }
                            })
                            .show()
                    return
                }

                mPresenter?.run {
                    createOrder(params, if (weChatPayType) 1 else 0, orderInfo.type)
                }
            }
        }
    }

    override fun updateAddress(address: AddressInfo?) {
        mAddress = address
        // The address is stored even for a type 1 order with the card switch off, but the rows are
        // left alone because no address is needed then; turning the switch on calls back here to
        // show it.
        if (orderInfo.type == 1 && !findViewById<SwitchView>(R.id.proto_order_card_switch).isOpened) {
            return
        }
        // A null address shows the empty placeholder in place of the filled row.
        if (address == null) {
            findViewById<RelativeLayout>(R.id.proto_order_address_empty).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.proto_order_address_layout).visibility = View.GONE
            return
        }
        findViewById<RelativeLayout>(R.id.proto_order_address_empty).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.proto_order_address_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.proto_order_address_name_phone).text = address.reciver + "  " + address.mobile
        findViewById<TextView>(R.id.proto_order_address_add).text = address.fullAddress
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.RequestCode.Address_Choose) {
            if (resultCode == Activity.RESULT_OK) {
                // RequestCode.Address_Choose matches the request made when the address rows are
                // tapped.
                val addressInfo = data?.getSerializableExtra("KEY_OBJECT") as AddressInfo?
                if (addressInfo != null) {
                    updateAddress(addressInfo)
                }
            } else {
                // When the picker returns without a result, the presenter re-checks the held
                // address with checkAddress.
                if (mAddress != null && mPresenter != null) {
                    mPresenter!!.checkAddress(mAddress!!)
                }
            }
        }
    }

    /**
     * Stores the user and coupon, shows the discount in red or a not-available text in black, and
     * shows the balance, using 0.0 when money is null. It then sets the balance to use: the first
     * call opens the balance switch through toggleToOn.
     */
    override fun updateCouponMoney(userInfo: UserInfo, couponAmount: CouponAmount, changeUseMoney: Boolean) {
        mUserInfo = userInfo
        mCouponAmount = couponAmount
        if (couponAmount.discountAmount != null) {
            findViewById<TextView>(R.id.bounty_order_coupon).text = "-" + "¥" + couponAmount.discountAmount
            findViewById<TextView>(R.id.bounty_order_coupon).setTextColor(resources.getColor(R.color.custom_red))
        } else {
            findViewById<TextView>(R.id.bounty_order_coupon).text = getString(R.string.not_available)
            findViewById<TextView>(R.id.bounty_order_coupon).setTextColor(resources.getColor(R.color.custom_black))
        }
        findViewById<TextView>(R.id.proto_order_money_total).text = resources.getString(R.string.left_money, userInfo.money?.toString()?.let { removeZero(it) } ?: "0.0")

        if (!moneyCheckBoxOpened) {
            toggleToOn(findViewById<SwitchView>(R.id.proto_order_money_checkbox))
        } else if (changeUseMoney) {
            intPutUseMoney = Math.min(mCouponAmount?.frozenMoney ?: userInfo.money, totalMoney().toDouble())
            onMoneyEvent(intPutUseMoney.toString())
        } else {
            intPutUseMoney = Math.min(Math.min(mCouponAmount?.frozenMoney ?: userInfo.money, totalMoney().toDouble()), intPutUseMoney)
            onMoneyEvent(intPutUseMoney.toString())
        }
    }

    override fun killMyself() {
        // Finishes the screen after the base handling, so the presenter can close it.
        super.killMyself()
        finish()
    }

    /**
     * Called by the switches when they are turned on; each branch sets isOpened itself. The card
     * switch stays on only if the dialog is confirmed, and cancelling sets it back off.
     */
    override fun toggleToOn(view: SwitchView) {

        when (view.id) {
            R.id.proto_order_money_checkbox -> {
                // Without user info no amount can be computed, so the switch is not opened and
                // moneyCheckBoxOpened stays false.
                if (mUserInfo == null) {
                    return
                }
                moneyCheckBoxOpened = true
                view.isOpened = true
                // Uses the most allowed: frozenMoney if present, else the balance, capped at
                // totalMoney(). Example: balance 50, total 230 gives 50.
                intPutUseMoney = Math.min(mCouponAmount?.frozenMoney ?: mUserInfo!!.money, totalMoney().toDouble())
                onMoneyEvent(intPutUseMoney.toString())
            }
            R.id.proto_order_card_switch -> {
                MessageDialog.Builder(activity)
                        .setMessage(R.string.book_card_switch_tips)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // Confirming shows the red card tips, makes the address row
                                // visible and calls updateAddress, which now passes its type 1
                                // check and shows the held address or the placeholder.
                                findViewById<TextView>(R.id.proto_order_card_tips).text = getString(R.string.book_card_tips1)
                                findViewById<TextView>(R.id.proto_order_card_tips).setTextColor(resources.getColor(R.color.custom_red))
                                view.isOpened = true
                                findViewById<ConstraintLayout>(R.id.proto_order_address_layout).visibility = View.VISIBLE
                                updateAddress(mAddress)
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                                super.onCancel(dialog)
                                view.isOpened = false
                            }
                        })
                        .show()
            }
            R.id.proto_order_agreement_checkbox -> {
                view.isOpened = true
                findViewById<TextView>(R.id.proto_order_agreement_tips).text = getString(R.string.presale_commodity_payment_agreement_tips)
            }
        }

    }

    /**
     * Called when a switch is turned off. The balance switch resets its amount to 0.0 and shows
     * the full total on submit; the card switch hides the address row, so a type 1 order no longer
     * needs an address.
     */
    override fun toggleToOff(view: SwitchView) {
        when (view.id) {
            R.id.proto_order_money_checkbox -> {
                // A confirmed frozen amount cannot be dropped, so the switch is turned back on.
                if (mCouponAmount?.frozenMoney != null) {
                    showToast(this, R.string.amount_confirmed_cannot_modified)
                    view.isOpened = true
                    return
                }
                view.isOpened = false
                intPutUseMoney = 0.0
                findViewById<TextView>(R.id.proto_order_submit).text = getString(R.string.create_order) + " ¥" + totalMoney()
                findViewById<TextView>(R.id.proto_order_money_used).text = getString(R.string.use_balance)
            }
            R.id.proto_order_card_switch -> {
                findViewById<TextView>(R.id.proto_order_card_tips).text = getString(R.string.book_card_switch_tips1)
                findViewById<TextView>(R.id.proto_order_card_tips).setTextColor(resources.getColor(R.color.custom_gray))
                view.isOpened = false
                findViewById<ConstraintLayout>(R.id.proto_order_address_layout).visibility = View.GONE
            }
            R.id.proto_order_agreement_checkbox -> {
                view.isOpened = false
                findViewById<TextView>(R.id.proto_order_agreement_tips).text = getString(R.string.presale_commodity_payment_agreement_tips).substring(0, 10)
            }
        }

    }


    /**
     * Remark text arrives from the edit page opened for RequestCode.Edit.
     */
    @Subscriber(tag = "TAG_Message")
    fun messageEvent(messageEvent: MessageEvent) {
        findViewById<TextView>(R.id.proto_order_remark).text = messageEvent.message
    }

    @Subscriber(tag = "money_result")
    fun onMoneyEvent(money: String) {
        intPutUseMoney = money.toDouble()
        findViewById<TextView>(R.id.proto_order_money_used).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥" + money + "</font></u>")
        // Submit shows totalMoney() minus the balance used, floored at 0.0. Example: total 230,
        // balance 50 gives 180.0.
        findViewById<TextView>(R.id.proto_order_submit).text = getString(R.string.create_order) + " ¥" + Math.max(0.0, totalMoney().subtract(BigDecimal(intPutUseMoney.toString())).toDouble())
    }

    /**
     * Keeps the check icons, label and icon of the collapsed pay row in line with weChatPayType;
     * call it after every change to that field.
     */
    private fun updatePayType() {
        findViewById<ImageView>(R.id.proto_order_pay_ali_checkbox).isSelected = !weChatPayType
        findViewById<ImageView>(R.id.proto_order_pay_wechat_checkbox).isSelected = weChatPayType
        findViewById<TextView>(R.id.proto_order_pay_select_name).text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        findViewById<ImageView>(R.id.proto_order_pay_select_icon).setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    /**
     * The ObjectAnimator sets the panel's layoutParams property, with HeightEvaluator given the
     * 65dp and 195dp endpoints, while a second animator turns the arrow 0 to 180 degrees; both run
     * for 300ms.
     */
    private fun showBottomLayout() {
        val heightEvaluator = HeightEvaluator(findViewById<LinearLayout>(R.id.proto_order_pay_layout))
        val valueAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_pay_layout), "layoutParams", heightEvaluator,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65)), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195)))
        AnimatorSet().apply {
            play(valueAnimator)
            duration = 300
            start()
        }

        ValueAnimator.ofFloat(0f, 180f).apply {
            duration = 300
            addUpdateListener {
                val currentValue = it.animatedValue as Float
                findViewById<ImageView>(R.id.proto_order_pay_button).rotation = currentValue
            }
            start()
        }
    }

    /**
     * The reverse of showBottomLayout: from 195dp back to 65dp, and the arrow from 180 back to 0
     * degrees.
     */
    private fun hideBottomLayout() {
        val heightEvaluator = HeightEvaluator(findViewById<LinearLayout>(R.id.proto_order_pay_layout))
        val valueAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_pay_layout), "layoutParams", heightEvaluator,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195)), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65)))
        AnimatorSet().apply {
            play(valueAnimator)
            duration = 300
            start()
        }

        ValueAnimator.ofFloat(180f, 0f).apply {
            duration = 300
            addUpdateListener {
                val currentValue = it.animatedValue as Float
                findViewById<ImageView>(R.id.proto_order_pay_button).rotation = currentValue
            }
            start()
        }
    }

    /**
     * Animates the address block from 84dp to 149dp with no address, or 196dp with one, over
     * 300ms.
     */
    private fun showAddressLayout() {
        val heightEvaluator = HeightEvaluator(findViewById<LinearLayout>(R.id.proto_order_address_all_layout))
        val valueAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_address_all_layout), "layoutParams", heightEvaluator,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(84)), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(if (mAddress == null) 149 else 196)))
        AnimatorSet().apply {
            play(valueAnimator)
            duration = 300
            start()
        }
    }

    /**
     * Reverse of showAddressLayout, using the same 149dp or 196dp start chosen by whether an
     * address is held.
     */
    private fun hideAddressLayout() {
        val heightEvaluator = HeightEvaluator(findViewById<LinearLayout>(R.id.proto_order_address_all_layout))
        val valueAnimator = ObjectAnimator.ofObject(findViewById<LinearLayout>(R.id.proto_order_address_all_layout), "layoutParams", heightEvaluator,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(if (mAddress == null) 149 else 196)), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(84)))
        AnimatorSet().apply {
            play(valueAnimator)
            duration = 300
            start()
        }
    }

    /**
     * Presenter messages and local validation messages are both shown as toasts.
     */
    override fun showMessage(message: String) {
        showToast(this, message)
    }

    /**
     * Opens the share dialog with the order's product data. The second price is the transfer
     * price, or for type 1 the transfer price plus the supplement. The last value is null except
     * for type 1, where it is basePrice minus supplementPrice. Example: price 100, supplement 200,
     * base 350 gives 300.0 and 150.0.
     */
    override fun productShare() {
        ARouter.getInstance()
                .build("/PAGE/product/share/dialog")
                .withSerializable("KEY_OBJECT", ProductShare(orderInfo.protoId, orderInfo.name, orderInfo.coverPic, orderInfo.skuProperties, orderInfo.price.toDouble(),
                        if (orderInfo.type != 1) orderInfo.price.toDouble() else BigDecimal(orderInfo.price).add(BigDecimal(orderInfo.supplementPrice)).toDouble(),
                        orderInfo.type == 0, if (orderInfo.type != 1) null else BigDecimal(orderInfo.basePrice).subtract(BigDecimal(orderInfo.supplementPrice)).toDouble()))
                .navigation(activity, LoginNavigationCallbackImpl())
    }
}
