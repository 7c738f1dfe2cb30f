/*
 * A bottom-sheet purchase dialog for one product: it reads the product from its arguments, lets
 * the user change the quantity, shows the diamond price total, coupon discount, account balance,
 * shipping address and express cost, and places an order after a confirmation prompt.
 * onViewCreated wires the buttons, registers with EventBus, and starts two loads: request() for
 * coupon and balance, and getDefault() for the address list. Address selection goes through
 * updateAddress, which fetches the express cost and then the coupon amount again. The mutable
 * state (buyCounts, addressInfo, mCouponAmount, mUserInfo) is shared by these callbacks. The
 * EventBus registration made in onViewCreated is released in onDestroy.
 */
package com.dralania.mokeng.module.lucky

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.ProductDetail1
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.AddressEvent
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class MoLiBuyDialog3 : BottomSheetDialogFragment() {
    /**
     * Currently selected shipping address. Null blocks ordering, shows the new-address layout and
     * hides the address details.
     */
    internal var addressInfo: AddressInfo? = null
    private var mAddressInfoList: List<AddressInfo>? = null
    /**
     * Both this and mUserInfo must be set before request() refreshes the coupon and balance views.
     */
    private var mCouponAmount: CouponAmount? = null
    private var mUserInfo: UserInfo? = null
    /**
     * Both lazy delegates resolve the app component from context on first use, so they need the
     * fragment to be attached.
     */
    private val errorHandler: RxErrorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler() }
    private val repositoryManager: IRepositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(context).repositoryManager() }
    lateinit var detail: ProductDetail1
    /**
     * Starts at 1, and the reduce button never takes it below 1.
     */
    private var buyCounts: Int = 1
    /**
     * Set only when the express response has type 2, falling back to 0.0 when that response's
     * price is null.
     */
    private var expressPrice = 0.0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is built.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the product that newInstance stored under KEY_ATTACH. If it is missing or of
        // another type, the fragment dismisses itself and returns before detail is assigned.
        detail = (arguments?.getSerializable("KEY_ATTACH") as? ProductDetail1) ?: run {
            dismiss()
            return
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.moli_dialog_buy3, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        view.findViewById<TextView>(R.id.moli_buy_count).text = buyCounts.toString()
        // Total = diamondPrice × buyCounts in BigDecimal, then passed through removeZero. For
        // example, 12.5 × 3 gives "37.5". Both click handlers below repeat this formula so that
        // the count and the price text stay in step.
        view.findViewById<FontTextView>(R.id.bounty_order_price2).text = detail.diamondPrice.toBigDecimal().multiply(buyCounts.toBigDecimal()).toString().removeZero()

        view.findViewById<ImageView>(R.id.moli_buy_count_reduce).setOnClickListener {
            // At 1 the count stays at 1, but the texts are still rewritten.
            if (buyCounts > 1) buyCounts--
            view.findViewById<TextView>(R.id.moli_buy_count).text = buyCounts.toString()
            view.findViewById<FontTextView>(R.id.bounty_order_price2).text = detail.diamondPrice.toBigDecimal().multiply(buyCounts.toBigDecimal()).toString().removeZero()
        }
        view.findViewById<ImageView>(R.id.moli_buy_count_add).setOnClickListener {
            buyCounts++
            view.findViewById<TextView>(R.id.moli_buy_count).text = buyCounts.toString()
            view.findViewById<FontTextView>(R.id.bounty_order_price2).text = detail.diamondPrice.toBigDecimal().multiply(buyCounts.toBigDecimal()).toString().removeZero()
        }
        view.findViewById<FontTextView>(R.id.moli_buy_buy).setOnClickListener {
            // An order cannot start without an address; the toast is shown instead.
            if (addressInfo == null) {
                showToast(R.string.shipping_address_not_been_added)
                return@setOnClickListener
            }
            // Only the confirm callback places the order; cancelling does nothing.
            MessageDialog.Builder(activity)
                    .setMessage("元宝将直接从您账户扣除\n确认下单吗？")
                    .setConfirm(R.string.confirm_and_pay)
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog) {
                            createOrder()
                        }
                    })
                    .show()
        }
        view.findViewById<ConstraintLayout>(R.id.proto_order_address_layout).setOnClickListener {
            // Opens the address page with KEY_BOOLEAN set to true. addressEvent is what changes
            // addressInfo from outside this dialog.
            ARouter.getInstance().build("/PAGE/mine/address")
                    .withBoolean("KEY_BOOLEAN", true)
                    .navigation()
        }
        // The two loads run independently and can finish in either order.
        request()
        getDefault()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("CheckResult")
    private fun request() {
        val commonService = repositoryManager.obtainRetrofitService(CommonService::class.java)
        val buildMap = mutableMapOf<String, Any>().apply {
            this["buyCounts"] = buyCounts
            // detail.id!! throws if the product has no id.
            this["pId"] = detail.id!!
        }
        // The two responses are merged into one stream of Any. onNext tells them apart by type, so
        // each result arrives as its own emission.
        Observable.merge(
                commonService.couponAmount(buildMap).map { it.result },
                repositoryManager.obtainRetrofitService(UserService::class.java).getMoney().map { it.result }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                    override fun onNext(t: Any) {
                        super.onNext(t)
                        if (t is UserInfo) {
                            mUserInfo = t
                        } else if (t is CouponAmount) {
                            mCouponAmount = t
                        }
                        // The views are refreshed only once both values are present and the view
                        // still exists. For example, if the balance arrives first it is only
                        // stored, and the refresh happens when the coupon arrives.
                        if (mUserInfo != null && mCouponAmount != null && view != null) {
                            updateCouponMoney()
                        }
                    }
                })
    }

    @SuppressLint("CheckResult")
    internal fun createOrder() {
        val dataDict = hashMapOf<String, Any>()
        // Request body for orderAdd. The address id is added only when an address is selected,
        // which the buy button already ensures.
        dataDict["pId"] = detail.id
        addressInfo?.let { dataDict["addressId"] = it.id }
        dataDict["buyCounts"] = buyCounts
        // The amount sent is the displayed, removeZero-formatted total, so it always matches the
        // buyCounts sent alongside it.
        dataDict["diamondMoney"] = requireView().findViewById<FontTextView>(R.id.bounty_order_price2).text.toString()
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderAdd(dataDict)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
                    override fun onNext(t: OrderReturn) {
                        super.onNext(t)
                        // On success, opens the order detail for the returned id and then closes
                        // this dialog.
                        ARouter.getInstance().build("/PAGE/order/detail")
                                .withString("KEY_ID", t.id)
                                .navigation(context, LoginNavigationCallbackImpl())
                        dismiss()
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    fun updateCouponMoney() {
        // mCouponAmount!! requires callers to set it first, and both callers in this class do. A
        // null discount shows the "无可用" text in black and hides the coupon image.
        if (mCouponAmount!!.discountAmount != null) {
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).text = "-¥${mCouponAmount!!.discountAmount}"
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).setTextColor(resources.getColor(R.color.custom_red))
            requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).text = "无可用"
            requireView().findViewById<TextView>(R.id.bounty_order_coupon).setTextColor(resources.getColor(R.color.custom_black))
            requireView().findViewById<ImageView>(R.id.bounty_order_coupon_image).visibility = View.GONE
        }
        // The balance falls back to "0" when the user info or its diamond value has not loaded
        // yet.
        requireView().findViewById<FontTextView>(R.id.proto_order_money_total).text = mUserInfo?.diamond?.toBigDecimal()?.toString()?.removeZero() ?: "0"
    }

    /**
     * Handles address events posted with tag TAG_Address to the default EventBus.
     */
    @Subscriber(tag = "TAG_Address")
    fun addressEvent(event: AddressEvent) {
        // For a new address, the whole list is reloaded so the selection rules in getDefault
        // apply. Otherwise the address carried by the event is used directly.
        if (event.isNewAddress) {
            getDefault()
        } else {
            addressInfo = event.addressInfo
            updateAddress()
        }
    }

    private fun getDefault() {
        // The list is delivered 800 ms after the response arrives, on the main thread.
        repositoryManager.obtainRetrofitService(UserService::class.java).addressList()
                .delay(800, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(errorHandler) {
                    override fun onNext(t: List<AddressInfo>) {
                        // the dialog may already be gone after the delay
                        if (view?.findViewById<RelativeLayout>(R.id.order_create_new_address) == null) return
                        // Selection rules: an empty list clears any selection. With no selection,
                        // the first entry with isDefault == 1 is used, else the first entry. With
                        // a selection, it is replaced by the entry with the same id, or cleared if
                        // that id is gone.
                        mAddressInfoList = t
                        if (t.isEmpty()) {
                            if (addressInfo != null) {
                                addressInfo = null
                                updateAddress()
                            }
                            return
                        }
                        if (addressInfo == null) {
                            // forEach is inline, so the return inside it leaves onNext entirely.
                            // For example, with [A(isDefault 0), B(isDefault 1)] and nothing
                            // selected, B is chosen and t[0] is never reached.
                            t.forEach {
                                if (it.isDefault == 1) {
                                    addressInfo = it
                                    updateAddress()
                                    return
                                }
                            }
                            addressInfo = t[0]
                            updateAddress()
                        } else {
                            t.forEach {
                                if (it.id == addressInfo!!.id) {
                                    addressInfo = it
                                    updateAddress()
                                    return
                                }
                            }
                            addressInfo = null
                            updateAddress()
                        }

                    }

                    override fun onError(t: Throwable) {
                        // failures while loading addresses are passed to the error handler
                        super.onError(t)
                    }
                })
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun updateAddress() {
        // Exactly one of the new-address prompt and the address details is visible.
        requireView().findViewById<RelativeLayout>(R.id.order_create_new_address).visibility = if (addressInfo == null) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.order_create_address_layout).visibility = if (addressInfo == null) View.GONE else View.VISIBLE
        if (addressInfo != null) {
            requireView().findViewById<TextView>(R.id.order_create_address_name).text = "${addressInfo!!.reciver}  ${addressInfo!!.mobile}"
            requireView().findViewById<TextView>(R.id.order_create_address).text = addressInfo!!.fullAddress
            // Express cost depends on both the product and the address, so it is refetched on
            // every address change.
            val commonService = repositoryManager.obtainRetrofitService(CommonService::class.java)
            val buildMap = mutableMapOf<String, Any>().apply {
                this["pId"] = detail.id
                this["addressId"] = addressInfo!!.id
            }
            // filter always returns true and is used only for its effect on the express text.
            // Because it runs after observeOn, those view updates happen on the main thread. An
            // expressType other than 0, 1 or 2 leaves the text unchanged.
            commonService.expressMoney(buildMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .filter {
                        // 0: free postage, 1: cash on delivery, 2: paid express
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
                                expressPrice = it.expressPrice ?: 0.0
                                requireView().findViewById<TextView>(R.id.order_create_express).text = "+¥${it.expressPrice}"
                                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_red))
                            }
                        }
                        true
                    }
                    .flatMap {
                        val commonService = repositoryManager.obtainRetrofitService(CommonService::class.java)
                        val buildMap = mutableMapOf<String, Any>().apply {
                            this["buyCounts"] = buyCounts
                            this["pId"] = detail.id
                        }
                        commonService.couponAmount(buildMap)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                    }
                    .subscribe(object : ProgressSubscriber<CouponAmount>(activity, errorHandler) {
                        override fun onNext(t: CouponAmount) {
                            // The new coupon replaces the stored one. updateCouponMoney tolerates
                            // a missing mUserInfo by showing a balance of "0".
                            mCouponAmount = t
                            if (view != null) updateCouponMoney()
                        }
                    })
        }
    }

    companion object {
        /**
         * Stores the product as a Serializable under KEY_ATTACH, the key that onCreate reads.
         */
        fun newInstance(detail: ProductDetail1) = MoLiBuyDialog3().apply {
            arguments = bundleOf("KEY_ATTACH" to detail)
        }
    }
}
