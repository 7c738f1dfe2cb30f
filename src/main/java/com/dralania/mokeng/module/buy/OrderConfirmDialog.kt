/*
 * Shows a bottom-sheet order confirmation where the user picks a shipping address and an optional
 * remark for orders that already exist, then updates those orders and hands off to payment.
 * Arguments packed by newInstance supply the amount, the shipping price and the order ids.
 * onCreate starts loading the saved address list. Every address choice, whether from that list, an
 * EventBus address event or a reload, goes through updateAddress, which redraws the address block
 * and fetches a new shipping price. Submitting sends the address and remark with the order ids,
 * then opens OrderPayDialog with the total and closes this sheet.
 */
package com.dralania.mokeng.module.buy

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.event.AddressEvent
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.product.orderLine.OrderPayDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Registered on the default EventBus from onCreate to onDestroy, so the address and edit pages can
 * report back through the tagged subscriber methods below.
 */
class OrderConfirmDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Both are taken from the attached context on first use, so they can only be reached once the
     * fragment has a context.
     */
    private val errorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler() }
    private val repositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(context).repositoryManager() }

    /**
     * Order amount from KEY_ATTACH; onCreate falls back to -1.0 when that key is missing.
     */
    private var money = 0.0
    /**
     * Shipping price, first from KEY_URL (-1.0 if missing), then replaced by each expressMoney
     * reply; getTotal adds it to money.
     */
    private var selectExpress = 0.0
    private var orderIds: String? = null
    /**
     * Selected address; null shows the new-address row instead of the address block and makes
     * submit stop with a toast.
     */
    private var addressInfo: AddressInfo? = null
    /**
     * Stays null until the first address list arrives; onClick reads it to choose between the
     * picker and the new-address page.
     */
    private var mAddressInfoList: MutableList<AddressInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before the orderIds check, so a sheet dismissed below is still
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)
        money = arguments!!.getDouble("KEY_ATTACH", -1.0)
        selectExpress = arguments!!.getDouble("KEY_URL", -1.0)
        orderIds = arguments!!.getString("KEY_LIST")
        // Without order ids there is nothing to update, so the sheet closes and the address list
        // is never requested.
        if(orderIds.isNullOrEmpty()){
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
        getDefault()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.widget_dialog_order_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.order_create_close).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.order_create_new_address).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.order_create_address_layout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.order_create_remark).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.order_create_submit).setOnClickListener(this)
        // initView draws from the argument values; the selected address only appears later, once
        // getDefault's reply arrives.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.zalrevel.oqwj.R.id.order_create_close -> dismiss()
            com.zalrevel.oqwj.R.id.order_create_new_address -> {
                // With saved addresses the user picks one (RequestCode.Address_Choose). With none,
                // or before the list has loaded, the new-address page opens
                // (RequestCode.Address_New).
                mAddressInfoList?.let {
                    if (it.isNotEmpty()) {
                        ARouter.getInstance().build("/PAGE/mine/address/pick")
                            .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
                        return
                    }
                }

                ARouter.getInstance().build("/PAGE/mine/address/new")
                    .navigation(activity, Constants.RequestCode.Address_New, LoginNavigationCallbackImpl())
            }
            com.zalrevel.oqwj.R.id.order_create_address_layout -> ARouter.getInstance().build("/PAGE/mine/address/pick").navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            com.zalrevel.oqwj.R.id.order_create_remark -> {
                ARouter.getInstance().build("/PAGE/base/edit")
                    .withString("KEY_TYPE", "TYPE_MESSAGE")
                    .navigation(activity, Constants.RequestCode.Edit)
            }
            com.zalrevel.oqwj.R.id.order_create_submit -> {
                // Submit waits for a selected address because createOrder dereferences addressInfo
                // with !!.
                if (addressInfo == null) {
                    showToast(R.string.shipping_address_not_been_added)
                    return
                }
                createOrder()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(money: Double, selectExpress: Double, orderIds: String) =
            OrderConfirmDialog().apply {
                // These keys must match the ones onCreate reads: KEY_ATTACH holds the amount,
                // KEY_URL the shipping price and KEY_LIST the order ids.
                arguments = bundleOf(
                        "KEY_ATTACH" to money,
                        "KEY_URL" to selectExpress,
                        "KEY_LIST" to orderIds
                )
            }
    }

    /**
     * Loads the saved addresses and decides which one is selected; the reply reaches the main
     * thread after an 800 ms delay, and the method runs again whenever a new address is reported.
     */
    private fun getDefault(){
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .addressList()
                .delay(800L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ErrorHandleSubscriber<MutableList<AddressInfo>>(errorHandler) {
                    override fun onNext(list: MutableList<AddressInfo>) {
                        // A reply that arrives after the sheet's view is gone is dropped, since
                        // updateAddress needs requireView.
                        view?.findViewById<RelativeLayout>(R.id.order_create_new_address) ?: return
                        mAddressInfoList = list
                        if (list.isEmpty()) {
                            if (addressInfo != null) {
                                addressInfo = null
                                updateAddress()
                            }
                            return
                        }
                        // With nothing selected, the first address with isDefault == 1 wins,
                        // otherwise the first entry; for example, isDefault values [0, 1, 1]
                        // select the second entry.
                        if (addressInfo == null) {
                            for (info in list) {
                                if (info.isDefault == 1) {
                                    addressInfo = info
                                    updateAddress()
                                    return
                                }
                            }
                            addressInfo = list[0]
                            updateAddress()
                        } else {
                            // An existing selection is swapped for the fresh entry with the same
                            // id, so edited details show; if that id is no longer in the list, the
                            // selection is cleared.
                            for (info in list) {
                                if (info.id == addressInfo!!.id) {
                                    addressInfo = info
                                    updateAddress()
                                    return
                                }
                            }
                            addressInfo = null
                            updateAddress()
                        }
                    }

                    // Failures to load the address list are passed to the error handler
                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    private fun createOrder() {
        val params = HashMap<String, Any>()
        params["addressId"] = addressInfo!!.id
        // A remark still equal to the prompt text means the user entered nothing, so no remark is
        // sent.
        val remark = requireView().findViewById<TextView>(R.id.order_create_remark).text.toString().trim { it <= ' ' }
        if (remark != getString(R.string.remark_to_seller)) {
            params["remark"] = requireView().findViewById<TextView>(R.id.order_create_remark).text.toString().trim { it <= ' ' }
        }
        params["orderIds"] = orderIds!!
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderUpdate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    override fun onNext(t: Boolean) {
                        // Skips the hand-off if the view is already gone.
                        view?.findViewById<RelativeLayout>(R.id.order_create_new_address) ?: return
                        super.onNext(t)
                        // The pay dialog is shown with the current total before this sheet
                        // dismisses itself.
                        val fragment = OrderPayDialog.newInstance(getTotal(), orderIds!!)
                        fragment.show(fragmentManager!!, "Order_Pay")
                        this@OrderConfirmDialog.dismiss()
                    }
                })
    }

    /**
     * Shows either the new-address row or the filled address block, depending on addressInfo, and
     * refreshes the shipping price for the selected address.
     */
    private fun updateAddress() {
        requireView().findViewById<RelativeLayout>(R.id.order_create_new_address).visibility = if (addressInfo == null) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.order_create_address_layout).visibility = if (addressInfo == null) View.GONE else View.VISIBLE
        if (addressInfo != null) {
            requireView().findViewById<TextView>(R.id.order_create_address_name).text = "${addressInfo!!.reciver}  ${addressInfo!!.mobile}"
            requireView().findViewById<TextView>(R.id.order_create_address).text = addressInfo!!.fullAddress
            // Each address change asks the server for the shipping price of these orders to that
            // address; when the address is cleared, the last price and total stay as they are.
            val service = repositoryManager.obtainRetrofitService(CommonService::class.java)
            val params = mutableMapOf<String, Any>()
            params["orderId"] = orderIds!!
            params["addressId"] = addressInfo!!.id!!
            service.expressMoney(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .subscribe(object : ProgressSubscriber<Express>(activity, errorHandler) {
                        override fun onNext(t: Express) {
                            super.onNext(t)
                            view?.findViewById<RelativeLayout>(R.id.order_create_express_layout) ?: return
                            // A missing price counts as 0.0, which hides the shipping row; for
                            // example, 8.5 shows "+¥8.5" and a total of money + 8.5.
                            selectExpress = t.expressPrice ?: 0.0
                            if (selectExpress > 0) {
                                requireView().findViewById<RelativeLayout>(R.id.order_create_express_layout).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.order_create_express).text = "+¥$selectExpress"
                                requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_red))
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.order_create_express_layout).visibility = View.GONE
                            }
                            // The total is redrawn with two decimals in the device locale, e.g.
                            // 100.0 + 8.5 gives "108.50".
                            requireView().findViewById<TextView>(R.id.order_create_total_money).text =
                                    String.format(Locale.getDefault(), "%.2f", getTotal())
                        }
                    })
        }
    }

    private fun initView() {
        updateAddress()
        // This shipping row reflects the argument value until an expressMoney reply replaces it; a
        // missing argument's -1.0 hides the row just as 0 does.
        if (selectExpress > 0) {
            requireView().findViewById<RelativeLayout>(R.id.order_create_express_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.order_create_express).text = "+¥$selectExpress"
            requireView().findViewById<TextView>(R.id.order_create_express).setTextColor(resources.getColor(R.color.custom_red))
        } else {
            requireView().findViewById<RelativeLayout>(R.id.order_create_express_layout).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.order_create_total_money).text =
                String.format(Locale.getDefault(), "%.2f", getTotal())
    }

    /**
     * A newly created address triggers a full reload so the list and selection come from the
     * server; a picked address is taken straight from the event.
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

    @Subscriber(tag = "TAG_Message")
    fun messageEvent(event: MessageEvent) {
        // The remark returned by the edit page (RequestCode.Edit) replaces the prompt text.
        requireView().findViewById<TextView>(R.id.order_create_remark).text = event.message
    }

    private fun getTotal(): Double {
        // Building each BigDecimal from the double's string form keeps the sum decimal: 0.1 + 0.2
        // gives 0.3 instead of 0.30000000000000004.
        val decimalTotal = BigDecimal(money.toString())
        val decimalExpress = BigDecimal(selectExpress.toString())
        return decimalTotal.add(decimalExpress).toDouble()
    }
}
