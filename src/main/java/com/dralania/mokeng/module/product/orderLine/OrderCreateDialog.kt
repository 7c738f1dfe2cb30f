/*
 * Shows a bottom-sheet order confirmation for one product, SKU and quantity, lets the user settle
 * address, remark, balance deduction and a deposit option, then submits the order. onCreate
 * validates the arguments and starts the address load, and onViewCreated wires the controls, then
 * requests balance, deposit visibility and coupon discount. The selected address, coupon result,
 * user balance and deduction amount are kept in fields and shared by every handler. getTotal
 * derives the payable amount from these fields and the deposit switch, and each change recomputes
 * the deduction through onEvent. EventBus subscribers feed back address, remark and amount
 * changes, and createOrder sends the form, then opens payment or reports success.
 */
package com.dralania.mokeng.module.product.orderLine

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.AddressEvent
import com.dralania.mokeng.app.event.EventOrderCreate
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.event.PaySuccessEvent
import com.dralania.mokeng.app.event.RefreshHomeEvent
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.SearchPoint
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.ReduceDetailDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class OrderCreateDialog : BottomSheetDialogFragment(), View.OnClickListener, SwitchView.OnStateChangedListener {

    companion object {
        /**
         * Packs the three inputs under the keys onCreate reads back, so the dialog must be built
         * here for onCreate to find them.
         */
        fun newInstance(productDetail: ProductDetail, sku: ProductDetail.SkuBeanX.SkuBean, quantity: Int): OrderCreateDialog {
            val dialog = OrderCreateDialog()
            dialog.arguments = bundleOf("KEY_OBJECT" to productDetail, "KEY_TYPE" to sku, "KEY_ATTACH" to quantity)
            return dialog
        }
    }

    /**
     * The three components are resolved lazily from the app component through context, so they can
     * only be touched once the fragment is attached.
     */
    private val errorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler() }
    private val repositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(context).repositoryManager() }
    /**
     * Read in toggleToOn to fetch the kept UserInfo for the deposit membership check.
     */
    private val cache by lazy { ArmsUtils.obtainAppComponentFromContext(context).extras() }

    /**
     * Filled by the getMoney request; while null, every balance-deduction recalculation is
     * skipped.
     */
    private var mUserInfo: UserInfo? = null
    private var productDetail: ProductDetail? = null
    private var sku: ProductDetail.SkuBeanX.SkuBean? = null
    private var quantity: Int = 0
    /**
     * Currently selected shipping address; null shows the "new address" row and blocks submission
     * unless the deposit switch is on.
     */
    private var addressInfo: AddressInfo? = null
    /**
     * Last fetched address list; decides whether the new-address row opens the picker or the
     * creation page.
     */
    private var mAddressInfoList: List<AddressInfo>? = null
    /**
     * Balance amount deducted from the order, in currency units; reset to 0.0 when the balance
     * switch turns off and sent as balanceMoney only while it is on.
     */
    private var intPutUseMoney = 0.0
    /**
     * Latest coupon result; the balance switch refuses to turn on while this is null, and its
     * discount is subtracted in getTotal.
     */
    private var mCouponAmount: CouponAmount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the tagged subscribers below receive
        // events for the fragment's whole lifetime, including before the view exists.
        EventBus.getDefault().register(this)
        // getInt defaults to -1, which the check below treats as a missing quantity.
        productDetail = arguments!!.getSerializable("KEY_OBJECT") as ProductDetail?
        sku = arguments!!.getSerializable("KEY_TYPE") as ProductDetail.SkuBeanX.SkuBean?
        quantity = arguments!!.getInt("KEY_ATTACH", -1)

        // Invalid arguments show a toast and close the dialog; otherwise the address list starts
        // loading before the view exists, and its callback guards for that.
        if (productDetail == null || sku == null || quantity == -1) {
            showToast(this, R.string.params_error)
            dismiss()
        } else {
            getDefault()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Replaces the default bottom-sheet dialog with FixHeightBottomSheetDialog using the
        // custom bottom-sheet theme.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_order_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.order_create_close).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.order_create_new_address).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.order_create_address_layout).setOnClickListener(this)
        view.findViewById<TextView>(R.id.order_create_remark).setOnClickListener(this)
        view.findViewById<TextView>(R.id.order_create_submit).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.product_reserve_coupon_layout).setOnClickListener(this)
        view.findViewById<TextView>(R.id.user_money_use).setOnClickListener(this)
        view.findViewById<TextView>(R.id.proto_order_deposit_question).setOnClickListener(this)
        view.findViewById<SwitchView>(R.id.proto_order_deposit_checkbox).setOnStateChangedListener(this)
        view.findViewById<SwitchView>(R.id.user_money_checkbox).setOnStateChangedListener(this)
        // The balance-use label starts at ¥0.0, with the amount underlined and coloured through
        // HTML markup.
        view.findViewById<TextView>(R.id.user_money_use).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥0.0</font></u>")

        // Runs in parallel with getAmount. Both callbacks call toggleToOn on the balance switch,
        // and that only takes effect once mCouponAmount is set, so whichever finishes second fills
        // in the deduction. If coupons arrive first, the switch opens with no amount; when the
        // balance arrives, the deduction is computed then.
        repositoryManager.obtainRetrofitService(UserService::class.java)
            .getMoney()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { return@map it.result }
            .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
                override fun onNext(t: UserInfo) {
                    super.onNext(t)
                    // Stops if the balance label can't be found in the inflated layout.
                    view?.findViewById<TextView>(R.id.user_money) ?: return
                    mUserInfo = t
                    requireView().findViewById<TextView>(R.id.user_money).text = getString(R.string.left_money, "${t.money}")
                    toggleToOn(requireView().findViewById(R.id.user_money_checkbox))
                }

            })

        // Asks whether the deposit option applies to this product; a result of 1 shows the deposit
        // row and anything else hides it. Errors are only printed, so the row keeps its layout
        // default.
        repositoryManager
            .obtainRetrofitService(OrderService::class.java)
            .orderDepositVisible(productDetail!!.product.id, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ErrorHandleSubscriber<Int>(errorHandler) {
                override fun onError(t: Throwable) {
                    t.printStackTrace()
                }

                override fun onNext(o: Int) {
                    requireView().findViewById<RelativeLayout>(R.id.proto_order_deposit_layout).visibility = if (o == 1) View.VISIBLE else View.GONE
                }
            })

        // initView runs before the coupon request, so the first updateAddress usually sees no
        // address and shows the new-address row.
        initView()
        getAmount()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.order_create_close -> dismiss()
            // With saved addresses the row opens the picker, otherwise the creation page; both go
            // through the login navigation callback with their request codes.
            R.id.order_create_new_address -> {
                if (mAddressInfoList != null && mAddressInfoList!!.isNotEmpty())
                    ARouter.getInstance().build("/PAGE/mine/address/pick").navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
                else
                    ARouter.getInstance().build("/PAGE/mine/address/new").navigation(activity, Constants.RequestCode.Address_New, LoginNavigationCallbackImpl())
            }
            R.id.order_create_address_layout -> ARouter.getInstance().build("/PAGE/mine/address/pick").navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            // Opens the text editor for a seller remark; the edited text comes back through
            // messageEvent.
            R.id.order_create_remark -> ARouter.getInstance().build("/PAGE/base/edit").withString("KEY_TYPE", "TYPE_MESSAGE").navigation(activity, Constants.RequestCode.Edit)
            R.id.order_create_submit -> {
                // An address is required unless the deposit switch is on, since turning deposit on
                // collapses the address section.
                if (addressInfo == null && !requireView().findViewById<SwitchView>(R.id.proto_order_deposit_checkbox).isOpened) {
                    showToast(this, R.string.shipping_address_not_been_added)
                    return
                }

                // Compares total and deduction as BigDecimals built from their string forms, so
                // values like 59.7 and 59.70 compare equal. If nothing is left to pay, for example
                // a total of 59.7 with 59.7 deducted, the user confirms full balance payment
                // before the order is created.
                if (BigDecimal(getTotal().toString()).subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {
                    activity?.let {
                        MessageDialog.Builder(it)
                            .setMessage(R.string.full_balance_pay_confirm)
                            .setConfirm(R.string.confirm_and_pay)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    createOrder()
                                }
                            })
                            .show()
                    }
                } else {
                    createOrder()
                }
            }
            R.id.product_reserve_coupon_layout -> {
                // The discount detail opens only when a coupon result with a non-null discount has
                // arrived.
                mCouponAmount ?: return
                mCouponAmount?.discountAmount?.toDouble() ?: return
                val dialog = ReduceDetailDialog.newInstance(mCouponAmount)
                dialog.show(fragmentManager!!, "Dialog_Reduce_Detail")
            }
            R.id.user_money_use -> {
                // The amount editor opens only while the balance switch is on and the balance is
                // loaded. It is prefilled with the current deduction, and its maximum is the
                // smaller of balance and total; a balance of 30 against a total of 25.5 allows at
                // most 25.5.
                val isOpen = requireView().findViewById<SwitchView>(R.id.user_money_checkbox).isOpened
                if (isOpen) {
                    mUserInfo?.let {
                        CommonAlertDialog.builder(activity!!)
                            .setTitle(getString(R.string.left_money, "${it.money}"))
                            .setMsg(getString(R.string.fill_in_deduction_amount))
                            .setTitleType(1)
                            .setEditModel(true)
                            .setEditInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            .setEditContent(if (intPutUseMoney == 0.0) "" else removeZero(intPutUseMoney.toString()))
                            .setEditMax(min(it.money.toDouble(), getTotal()))
                            .setPositiveButton(null)
                            .build().show()
                    }
                }
            }
            R.id.proto_order_deposit_question -> {
                ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://docs.example/agreements/depositAgreement.html").navigation()
            }
        }
    }

    private fun getDefault() {
        // Loads the address list after an 800 ms delay, swallowing errors, and reconciles the
        // selection with it. The rules are: an empty list clears the selection; with nothing
        // selected, pick the default address, else the first; with one selected, keep the fresh
        // copy having the same id, else clear it. Each change goes through updateAddress.
        repositoryManager.obtainRetrofitService(UserService::class.java)
            .addressList()
            .delay(800, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(errorHandler) {

                override fun onError(t: Throwable) {
                }

                override fun onNext(addressInfos: List<AddressInfo>) {
                    // The result is dropped when the fragment view doesn't exist yet or is gone,
                    // which also leaves mAddressInfoList unset.
                    view?.findViewById<RelativeLayout>(R.id.order_create_new_address) ?: return
                    mAddressInfoList = addressInfos
                    if (addressInfos.isEmpty()) {
                        if (addressInfo != null) {
                            addressInfo = null
                            updateAddress()
                        }
                        return
                    }

                    //初始化时使用默认地址
                    if (addressInfo == null) {
                        // The return inside forEach leaves onNext entirely, skipping the
                        // first-address fallback below.
                        addressInfos.forEach {
                            //默认地址
                            if (it.isDefault == 1) {
                                addressInfo = it
                                updateAddress()
                                return
                            }
                        }
                        //没有默认地址,取第一个地址
                        addressInfo = addressInfos[0]
                        updateAddress()
                    } else {
                        //判断当前所选择的地址是否还在
                        addressInfos.forEach {
                            // Replaces the held object with the server's copy, so edits to the
                            // same address show up.
                            if (it.id == addressInfo!!.id) {
                                addressInfo = it
                                updateAddress()
                                return
                            }
                        }
                        // The selected address was deleted, so the selection is cleared and the
                        // new-address row comes back.
                        addressInfo = null
                        updateAddress()
                    }
                }
            })
    }

    private fun createOrder() {
        // Optional keys are sent only when they apply: addressId with a selected address,
        // balanceMoney while the balance switch is on, remark when it differs from the placeholder
        // text, and depositMokeng while deposit is on.
        val orderFrom = HashMap<String, Any>()
        orderFrom["pId"] = productDetail!!.product.id
        orderFrom["skuId"] = sku!!.id
        addressInfo?.let { orderFrom["addressId"] = it.id }
        orderFrom["buyCounts"] = quantity
        if (requireView().findViewById<SwitchView>(R.id.user_money_checkbox).isOpened) orderFrom["balanceMoney"] = intPutUseMoney
        // The trim predicate removes spaces and control characters at both ends before comparing
        // with the placeholder string.
        if (requireView().findViewById<TextView>(R.id.order_create_remark).text.toString().trim { it <= ' ' } != getString(R.string.remark_to_seller)) orderFrom["remark"] = requireView().findViewById<TextView>(R.id.order_create_remark).text.toString().trim { it <= ' ' }
        if (requireView().findViewById<SwitchView>(R.id.proto_order_deposit_checkbox).isOpened) orderFrom["depositMokeng"] = 1
        orderFrom["source"] = 4
        repositoryManager
            .obtainRetrofitService(OrderService::class.java)
            .orderAdd(orderFrom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
                override fun onNext(t: OrderReturn) {
                    // The tracking event is sent before the view check, so it is recorded even
                    // when the dialog's view is already gone.
                    SearchPoint.buyEvent(EventOrderCreate(t.id))
                    // Here view is the fragment's own view; if it's gone, the rest of the success
                    // handling is skipped.
                    view?.findViewById<RelativeLayout>(R.id.order_create_new_address)
                        ?: return
                    super.onNext(t)
                    EventBus.getDefault().post(RefreshHomeEvent(), "TAG_Refresh_Home")
                    // goPay == 1 opens the payment dialog for the new order. Otherwise a
                    // PaySuccessEvent is posted with the same flags and a success toast is shown.
                    // The dialog is dismissed in both cases.
                    if (t.goPay == 1) {
                        val dialog = OrderPayDialog.newInstance(t.id, t.orderMoney, t.orderType == 50, true, quantity, sku!!.id)
                        dialog.show(fragmentManager!!, "Order_Pay")
                    } else {
                        EventBus.getDefault().post(PaySuccessEvent(t.id, t.orderType == 50, true, quantity, sku!!.id), "TAG_Pay")
                        showToast(this@OrderCreateDialog, R.string.pay_success)
                    }
                    dismiss()
                }
            })
    }

    private fun updateAddress() {
        // Exactly one of the new-address row and the address display is visible at a time.
        requireView().findViewById<RelativeLayout>(R.id.order_create_new_address).visibility = if (addressInfo == null) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.order_create_address_layout).visibility = if (addressInfo == null) View.GONE else View.VISIBLE
        if (addressInfo != null) {
            // Shows receiver and mobile separated by two spaces, above the full address.
            requireView().findViewById<TextView>(R.id.order_create_address_name).text = StringBuilder().append(addressInfo!!.reciver).append("  ").append(addressInfo!!.mobile).toString()
            requireView().findViewById<TextView>(R.id.order_create_address).text = addressInfo!!.fullAddress

            // Products with expressType 1 skip both the shipping fee and the follow-up coupon
            // request.
            if (productDetail!!.product.expressType == 1) return
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                .expressMoney(LinkedHashMap<String, Any>().apply {
                    this["pId"] = productDetail!!.product.id
                    this["addressId"] = addressInfo!!.id
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .filter {
                    // The filter always passes and is used for its side effects. It writes the fee
                    // into product.expressPrice, which getTotal reads, and updates the shipping
                    // label. A zero fee keeps the stored product price when expressType is 2 and
                    // shows the label by type. A nonzero fee such as 8.0 is stored and shown in
                    // red as "+¥8.0".
                    if (it.expressPrice == 0.0) {
                        if (it.expressType != 2) productDetail!!.product.expressPrice = it.expressPrice
                        when (it.expressType) {
                            0 -> {
                                requireView().findViewById<TextView>(R.id.order_create_express).text = getString(R.string.free_postage)
                                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_black))
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.order_create_express).text = getString(R.string.cash_on_delivery)
                                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_black))
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.order_create_express).text = "+¥${productDetail!!.product.expressPrice ?: "0"}"
                                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_red))
                            }
                        }
                    } else {
                        productDetail!!.product.expressPrice = it.expressPrice
                        requireView().findViewById<TextView>(R.id.order_create_express).text = "+¥${it.expressPrice}"
                        requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_red))
                    }
                    true
                }
                .flatMap {
                    repositoryManager.obtainRetrofitService(CommonService::class.java)
                        .couponAmount(LinkedHashMap<String, Any>().apply {
                            this["buyCounts"] = quantity
                            this["pId"] = productDetail!!.product.id
                            this["skuId"] = sku!!.id
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                }
                .subscribe(object : ProgressSubscriber<CouponAmount>(activity, errorHandler) {
                    // Stores the coupon, then recomputes the balance side. With the switch off,
                    // toggleToOff zeroes the deduction and refreshes the total. With it on, the
                    // deduction becomes min(balance, total); a balance of 100 and a total of 45.5
                    // give 45.5 deducted and 0.00 shown.
                    override fun onNext(t: CouponAmount) {
                        mCouponAmount = t
                        if (t.discountAmount != null) {
                            requireView().findViewById<TextView>(R.id.order_create_coupon).text = "-¥${t.discountAmount}"
                            requireView().findViewById<ImageView>(R.id.product_reserve_coupon_detail).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.order_create_coupon).text = ""
                            requireView().findViewById<ImageView>(R.id.product_reserve_coupon_detail).visibility = View.GONE
                        }
                        if (!requireView().findViewById<SwitchView>(R.id.user_money_checkbox).isOpened) toggleToOff(requireView().findViewById(R.id.user_money_checkbox))
                        else mUserInfo?.let {
                            intPutUseMoney = min(it.money.toDouble(), getTotal())
                            onEvent(intPutUseMoney.toString())
                        }
                    }
                })
        }
    }

    /**
     * A newly created address triggers a full reload, which keeps the current selection if it
     * still exists. A picked address replaces the selection directly.
     */
    @Subscriber(tag = "TAG_Address")
    fun addressEvent(event: AddressEvent) {
        if (event.isNewAddress) {
            getDefault()
        } else {
            addressInfo = event.addressInfo
            updateAddress()
        }
    }

    /**
     * Fills the static order summary. The shipping label depends on product.expressType: 0 and 1
     * show fixed texts in black, and 2 shows the stored fee, or 0, in red.
     */
    private fun initView() {
        updateAddress()
        requireView().findViewById<TextView>(R.id.order_create_sku).text = sku!!.skuProperties
        requireView().findViewById<TextView>(R.id.order_create_quantity).text = String.format(Locale.getDefault(), "%d", quantity)

        when (productDetail!!.product.expressType) {
            0 -> {
                requireView().findViewById<TextView>(R.id.order_create_express).text = getString(R.string.free_postage)
                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_black))
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.order_create_express).text = getString(R.string.cash_on_delivery)
                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_black))
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.order_create_express).text = "+¥${productDetail!!.product.expressPrice ?: "0"}"
                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_red))
            }
        }

        // Item subtotal without discount or shipping; a price of 19.9 and quantity 3 format as
        // "¥59.70".
        requireView().findViewById<TextView>(R.id.order_create_money).text = String.format(Locale.getDefault(), "¥%.2f", sku!!.price * quantity)
    }

    /**
     * Replaces the remark text; createOrder sends it unless it still equals the placeholder.
     */
    @Subscriber(tag = "TAG_Message")
    fun messageEvent(event: MessageEvent) {
        requireView().findViewById<TextView>(R.id.order_create_remark).text = event.message
    }

    private fun getAmount() {
        // Fetches the coupon discount, drops the result if the fragment view is gone, and shows
        // the discount or blanks it. It also hides the detail arrow when there is none, then tries
        // to turn the balance switch on.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .couponAmount(HashMap<String, Any>().apply {
                this["buyCounts"] = quantity
                this["pId"] = productDetail!!.product.id
                this["skuId"] = sku!!.id
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ProgressSubscriber<CouponAmount>(activity, errorHandler) {
                override fun onNext(t: CouponAmount) {
                    view?.findViewById<TextView>(R.id.order_create_express) ?: return
                    super.onNext(t)
                    mCouponAmount = t
                    if (t.discountAmount != null) {
                        requireView().findViewById<TextView>(R.id.order_create_coupon).text = "-¥${t.discountAmount}"
                        requireView().findViewById<ImageView>(R.id.product_reserve_coupon_detail).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.order_create_coupon).text = ""
                        requireView().findViewById<ImageView>(R.id.product_reserve_coupon_detail).visibility = View.GONE
                    }
                    toggleToOn(requireView().findViewById(R.id.user_money_checkbox))
                }
            })
    }

    @Subscriber(tag = "edit_result")
    fun onEvent(event: String) {
        intPutUseMoney = event.toDouble()
        requireView().findViewById<TextView>(R.id.order_create_total_money).text = String.format(Locale.getDefault(), "%.2f", max(0.0, BigDecimal(getTotal().toString()).subtract(BigDecimal(intPutUseMoney.toString())).toDouble()))
        requireView().findViewById<TextView>(R.id.user_money_use).text = Html.fromHtml(getString(R.string.use_balance) + "<u><font color=\"#E5372A\">¥$event</font></u>")
    }

    /**
     * SwitchView callback when a switch is asked to turn on; the code sets isOpened itself, so a
     * switch can refuse.
     */
    override fun toggleToOn(view: SwitchView) {
        when (view.id) {
            R.id.proto_order_deposit_checkbox -> {
                // Deposit needs a logged-in user from the kept cache; without one, login starts
                // and the switch stays off.
                val info = cache[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?
                if (info == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                // Non-members get a prompt leading to the membership centre, and the switch is
                // forced off.
                if (info.superVip != 1) {
                    activity?.let {
                        MessageDialog.Builder(it)
                            .setTitle(R.string.moc_black_card)
                            .setMessage(R.string.moc_black_card_tips)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    ARouter.getInstance().build("/PAGE/vip/center").navigation(it, LoginNavigationCallbackImpl())
                                }
                            })
                            .show()
                    }
                    view.isOpened = false
                    return
                }

                // The deposit notice shows until the user picks "don't remind", which stores 1
                // under SP_Deposit_Tips.
                if (DataHelper.getIntergerSF(activity, "SP_Deposit_Tips") != 1) {
                    MessageDialog.Builder(activity)
                        .setMessage(R.string.deposit_tips)
                        .setShowHorizontal(false)
                        .setConfirm(R.string.check_the_details)
                        .setNoRemind(R.string.not_remind_again)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://docs.example/agreements/depositAgreement.html").navigation()
                            }

                            override fun onNoMind(dialog: BaseDialog) {
                                DataHelper.setIntergerSF(activity, "SP_Deposit_Tips", 1)
                                ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", "https://docs.example/agreements/depositAgreement.html").navigation()
                            }
                        })
                        .show()
                }
                // Deposit on collapses the address section and hides shipping, matching getTotal,
                // which drops the shipping fee while deposit is on. The deduction is then
                // recomputed against the smaller total.
                hideAddressLayout()
                view.isOpened = true
                requireView().findViewById<RelativeLayout>(R.id.order_create_express_layout).visibility = View.GONE
                if (!requireView().findViewById<SwitchView>(R.id.user_money_checkbox).isOpened) toggleToOff(requireView().findViewById(R.id.user_money_checkbox))
                else mUserInfo?.let {
                    intPutUseMoney = min(it.money.toDouble(), getTotal())
                    onEvent(intPutUseMoney.toString())
                }
            }
            R.id.user_money_checkbox -> {
                // The balance switch can only open after the coupon result has arrived; the
                // deduction is then min(balance, total), if the balance is loaded.
                mCouponAmount ?: return
                view.isOpened = true
                mUserInfo?.let {
                    intPutUseMoney = min(it.money.toDouble(), getTotal())
                    onEvent(intPutUseMoney.toString())
                }
            }
        }
    }

    override fun toggleToOff(view: SwitchView) {
        // Mirrors toggleToOn for deposit: it restores the address and shipping rows and recomputes
        // the deduction against the total, which now includes shipping again.
        when (view.id) {
            R.id.proto_order_deposit_checkbox -> {
                showAddressLayout()
                view.isOpened = false
                requireView().findViewById<RelativeLayout>(R.id.order_create_express_layout).visibility = View.VISIBLE
                if (!requireView().findViewById<SwitchView>(R.id.user_money_checkbox).isOpened) toggleToOff(requireView().findViewById(R.id.user_money_checkbox))
                else mUserInfo?.let {
                    intPutUseMoney = min(it.money.toDouble(), getTotal())
                    onEvent(intPutUseMoney.toString())
                }
            }
            R.id.user_money_checkbox -> {
                // Turning balance off zeroes the deduction, so the shown total equals getTotal,
                // and resets the label to plain text.
                view.isOpened = false
                intPutUseMoney = 0.0
                requireView().findViewById<TextView>(R.id.order_create_total_money).text = String.format(Locale.getDefault(), "%.2f", max(0.0, BigDecimal(getTotal().toString()).subtract(BigDecimal(intPutUseMoney.toString())).toDouble()))
                requireView().findViewById<TextView>(R.id.user_money_use).text = getString(R.string.use_balance)
            }
        }
    }

    /**
     * Animates the address container's layout params from 0 to 72 dp height over 300 ms through
     * HeightEvaluator; hideAddressLayout runs the same animation in reverse.
     */
    private fun showAddressLayout() {
        val layout = requireView().findViewById<LinearLayout>(R.id.order_create_address_layout_root)
        val heightEvaluator = HeightEvaluator(layout)
        val animator = ObjectAnimator.ofObject(
            layout, "layoutParams", heightEvaluator,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(0)
            ), ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(72)
            )
        )
        val set = AnimatorSet()
        set.play(animator)
        set.duration = 300L
        set.start()
    }

    private fun hideAddressLayout() {
        val layout = requireView().findViewById<LinearLayout>(R.id.order_create_address_layout_root)
        val animator = ObjectAnimator.ofObject(
            layout, "layoutParams", HeightEvaluator(layout),
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(72)
            ), ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(0)
            )
        )
        val set = AnimatorSet()
        set.play(animator)
        set.duration = 300L
        set.start()
    }

    /**
     * Computes payable total as price × quantity − discount + shipping, where shipping is left out
     * while deposit is on. BigDecimals are built from string forms to avoid binary fractions. For
     * example, price 19.9, quantity 3, discount 5 and shipping 8 give 62.7, or 54.7 with deposit
     * on. It reads a switch from the view, so it needs the view to exist.
     */
    private fun getTotal(): Double {
        val p1 = BigDecimal(sku!!.price.toString())
        val p2 = BigDecimal.valueOf(quantity.toLong())
        var total = p1.multiply(p2)
        total = total.subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
        total = total.add(if (requireView().findViewById<SwitchView>(R.id.proto_order_deposit_checkbox).isOpened) BigDecimal.ZERO else BigDecimal((productDetail!!.product.expressPrice?.toDouble()
            ?: 0.0).toString()))
        return total.toDouble()
    }
}
