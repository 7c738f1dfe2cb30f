/*
 * Shows a bottom sheet with an order's after-sale details: the product line, the applicant's
 * pictures and the stated reason. The order id arrives through the fragment arguments set by
 * newInstance. onCreate reads it and takes the error handler and repository manager from the app
 * component, and only then can initView, run from onViewCreated, request the after-sale record.
 * The request runs on the IO scheduler and its result is applied on the main thread. There onNext
 * fills the views and refreshes imageList, which the picture grid's click handler later reads to
 * open the photo browser.
 */
package com.dralania.mokeng.module.buy

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.AfterSaleInfo
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.NineGridlayout
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.android.synthetic.main.widget_dialog_after_sale.view.*
import me.jessyan.rxerrorhandler.core.RxErrorHandler

/**
 * @desc 售后信息弹窗
 */
class OrderAfterSaleDialog : BottomSheetDialogFragment() {

    private var orderId: String? = null;
    private var repositoryManager: IRepositoryManager? = null;
    private var errorHandler: RxErrorHandler? = null;
    /**
     * Picture URLs of the record on screen; each onNext rewrites it, and the grid click handler
     * reads it, using the tapped position as an index into it.
     */
    private val imageList: MutableList<String> = ArrayList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the fragment was created without arguments, so instances should come
        // from newInstance, which stores the id under this same key.
        orderId = arguments!!.getString("KEY_ID")

        // A missing or empty id dismisses the sheet early and leaves repositoryManager null, so if
        // initView still runs it returns before making the request.
        if (TextUtils.isEmpty(orderId)) {
            showToast(
                R.string.no_product_info
            )
            dismiss()
            return
        }

        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler();
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager();
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_dialog_after_sale, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        with(requireView()) {
            order_after_sale_close.setOnClickListener {
                dismiss()
            }

            order_after_sale_pic.setTotalWidth(ArmsUtils.getScreenWidth(activity) - dp2px(28))
            order_after_sale_pic.setGap(dp2px(7))
            // Each tap rebuilds a LocalMedia list from imageList and opens the browser at the
            // tapped index; nothing happens once the fragment is detached and activity is null.
            order_after_sale_pic.setMyOnClickListener(object : NineGridlayout.OnClickListener { override fun onClick(position: Int) {
                activity?.let {
                    val imageList = ArrayList<LocalMedia>().apply {
                        this@OrderAfterSaleDialog.imageList.forEach { pic ->
                            this.add(LocalMedia().apply {
                                path = pic
                                // The match ignores case, so both "a.gif" and "a.GIF" are tagged
                                // image/gif; other paths keep LocalMedia's default mime type.
                                if (pic.endsWith("gif", true)) {
                                    mimeType = "image/gif"
                                }
                            })
                        }
                    }
                    PhotoBrowserActivity.start(it, imageList, position)
                }
            } })

            (repositoryManager ?: return).obtainRetrofitService(OrderService::class.java)
                .orderAfterSaleInfo(orderId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { data -> data.result }
                .subscribe(object : ProgressSubscriber<AfterSaleInfo>(activity, errorHandler) {
                    // Gets the mapped result field on the main thread because of observeOn;
                    // failures go to the ProgressSubscriber built with errorHandler instead.
                    override fun onNext(data: AfterSaleInfo) {
                        super.onNext(data)
                        // The response can arrive after the sheet's view is destroyed; without
                        // this check, requireView() below would throw IllegalStateException.
                        if (this@OrderAfterSaleDialog.view == null) return

                        with(data) {
                            with(requireView()) {
                                order_detail_product_name.text = pName
                                order_detail_product_count.text =
                                    String.format(Locale.getDefault(), getString(R.string.count) + "：%d", pNum)
                                order_detail_product_price.text =
                                    String.format(Locale.getDefault(), "¥%.2f", pPrice)
                                GlideArms.with(this@OrderAfterSaleDialog.context!!).load(pCoverPic)
                                    .into(order_detail_product_pic)

                                // Cleared before refilling so that a second delivery does not
                                // append duplicates; with null or empty picUrls the grid gets no
                                // new data and the empty placeholder is shown.
                                imageList.clear()
                                if (picUrls != null && picUrls.size > 0) {
                                    imageList.addAll(picUrls)
                                    order_after_sale_pic.setImagesData(imageList)
                                }

                                order_after_sale_pic_empty.visibility =
                                    if (imageList.size == 0) View.VISIBLE else View.GONE

                                order_after_sale_reason.text =
                                    getString(R.string.apply_desc_colon) + reason
                            }
                        }
                    }
                })
        }
    }

    companion object {
        /**
         * The id is stored under KEY_ID, the key onCreate reads back.
         */
        fun newInstance(orderId: String): OrderAfterSaleDialog {
            val dialog = OrderAfterSaleDialog()
            val bundle = bundleOf("KEY_ID" to orderId)
            dialog.arguments = bundle
            return dialog
        }

    }
}
