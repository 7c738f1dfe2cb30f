/*
 * A bottom sheet that offers close, edit and take-off-shelf actions for one product. newInstance
 * stores the product and a transfer flag in the arguments bundle, and onCreate reads them back and
 * fetches the error handler and repository manager from the app component. The edit button either
 * loads transfer info over the network and opens the transfer page, or routes to one of three edit
 * pages chosen by the product's flags and then finishes the hosting activity. The delete button
 * asks for confirmation, calls the off-shelf service and, on success, finishes the activity and
 * posts a home refresh event. onDestroy clears the two fetched helpers.
 */
package com.dralania.mokeng.module.product.orderLine

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.newversion.DepositInfo
import com.dralania.mokeng.app.event.RefreshHomeEvent
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.simple.eventbus.EventBus

class OrderManagerDialog : BottomSheetDialogFragment() {
    private var errorHandler: RxErrorHandler? = null
    private var repositoryManager: IRepositoryManager? = null
    private var productDetail: ProductDetail? = null
    /**
     * When true, the edit button takes the network path through getOrderDetail; when false, it
     * routes by the product's flags.
     */
    private var transfer = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written by newInstance; a missing product reads back as null
        // and is handled just below.
        productDetail = arguments!!.getSerializable("KEY_OBJECT") as ProductDetail?
        transfer = arguments!!.getBoolean("KEY_TYPE")
        // The helpers are fetched only when a product is present; with no product the sheet
        // dismisses at once.
        if (productDetail == null) {
            showToast(getString(R.string.no_product_info))
            dismiss()
        } else {
            errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
            repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
        }
    }

    /**
     * Supplies the app's own fixed-height bottom-sheet dialog with a custom theme; context!!
     * requires the fragment to be attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.widget_dialog_order_manager, container, false)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.product_manager_close).setOnClickListener { this@OrderManagerDialog.dismiss() }
        requireView().findViewById<TextView>(R.id.product_manager_edit).setOnClickListener {
            if (transfer) {
                getOrderDetail()
            } else {
                // isMokengHouse is checked before isAuth, so a product with both flags set, say 1
                // and 1, opens the transfer page rather than the goods edit page.
                if (productDetail!!.product.isMokengHouse > 0) {
                    // The deposit info takes the first SKU's properties and converts releasePrice
                    // to a Double; a null product name becomes an empty string.
                    val postcard = ARouter.getInstance().build("/PAGE/product/new/transfer")
                            .withObject("KEY_OTHER", DepositInfo(
                                    productDetail!!.product.id,
                                    productDetail!!.product.baseOrderId,
                                    productDetail!!.product.baseOrderCode,
                                    productDetail!!.product?.name ?: "",
                                    productDetail!!.sku.sku[0].skuProperties,
                                    productDetail!!.product.coverPic,
                                    productDetail!!.product.releasePrice.toDouble(),
                                    productDetail!!.product.presentPrice,
                                    productDetail!!.product.paymentType,
                                    productDetail!!.product.description,
                                    productDetail!!.product.transRate
                            ))
                    postcard.navigation(activity, LoginNavigationCallbackImpl())
                } else if (productDetail!!.product.isAuth > 0) {
                    ARouter.getInstance()
                            .build("/PAGE/property/goods/sell/edit")
                            .withSerializable("KEY_OBJECT", productDetail)
                            .navigation(activity, LoginNavigationCallbackImpl())
                } else {
                    ARouter.getInstance()
                            .build("/PAGE/product/edit")
                            .withObject("KEY_OBJECT", productDetail)
                            .navigation(context, LoginNavigationCallbackImpl())
                }
                // On this path the sheet closes and the hosting activity finishes straight away;
                // the transfer path instead dismisses only once its request succeeds.
                dismiss()
                activity?.finish()
            }
        }
        requireView().findViewById<TextView>(R.id.product_manager_delete).setOnClickListener {
            activity?.let {
                MessageDialog.Builder(it)
                        .setMessage(R.string.off_shelf_confirm)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // The safe calls mean nothing is sent if repositoryManager is
                                // null. The request runs on the io thread and its result is
                                // observed on the main thread, so the UI calls in onNext are
                                // allowed.
                                repositoryManager?.obtainRetrofitService(ProductService::class.java)?.productOffShelves(productDetail!!.product.id)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : ProgressSubscriber<Any>(it, errorHandler) {
                                    override fun onNext(any: Any) {
                                        super.onNext(any)
                                        // On success the sheet closes, the activity captured as it
                                        // finishes, and the refresh event is posted under the
                                        // TAG_Refresh_Home tag.
                                        this@OrderManagerDialog.dismiss()
                                        it.finish()
                                        EventBus.getDefault().post(RefreshHomeEvent(), "TAG_Refresh_Home")

                                    }
                                })
                            }})
                        .show()
            }
        }
    }

    /**
     * Fetches the product's transfer details and opens the transfer page with them attached under
     * KEY_ATTACH.
     */
    private fun getOrderDetail() {
        // The map step unwraps the response's result before onNext receives it, and the sheet
        // stays open until that response arrives.
        repositoryManager!!.obtainRetrofitService(ProductService::class.java).productTransferInfo(productDetail!!.product.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ProgressSubscriber<OrderTransferDetail>(activity, errorHandler) {
                override fun onNext(t: OrderTransferDetail) {
                    super.onNext(t)
                    ARouter.getInstance().build("/PAGE/product/new/transfer").withObject("KEY_ATTACH", t).navigation(context, LoginNavigationCallbackImpl())
                    this@OrderManagerDialog.dismiss()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the app-component helpers when the fragment is destroyed.
        this.errorHandler = null
        this.repositoryManager = null
    }

    companion object {
        @JvmStatic
        fun newInstance(productDetail : ProductDetail, transfer : Boolean) : OrderManagerDialog {
            return OrderManagerDialog().apply {
                // The bundle keys are the same ones read back in onCreate.
                arguments = bundleOf("KEY_OBJECT" to productDetail, "KEY_TYPE" to transfer)
            }
        }
    }
}
