/*
 * Shows a bottom sheet where the user confirms a box order for a given product and quantity, with
 * price, stock, a coupon discount and an optional balance deduction. On view creation it fills the
 * fixed fields from the product in its arguments, then starts two requests: one for the coupon
 * amount and one for the user's balance. toggleToOn does nothing until the coupon result is stored
 * and only sets a deduction once user info exists, so the second response to arrive is the one
 * that fills in the balance amount. The deduction is kept in intPutUseMoney and is sent by submit,
 * which then either opens a pay dialog or posts a box refresh event. The fragment registers with
 * the event bus in onCreate and unregisters in onDestroy.
 */
package com.dralania.mokeng.module.blindbox

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.event.EventOrderCreate
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.SearchPoint
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.ReduceDetailDialog
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.Locale

import kotlin.math.min

import me.jessyan.rxerrorhandler.core.RxErrorHandler

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * @Description: 抽赏预约
 */
class BlindBoxReserveDialog : BottomSheetDialogFragment(), SwitchView.OnStateChangedListener {

    /**
     * Balance amount to deduct; 0.0 while the balance switch is off, sent as balanceMoney only
     * when the switch is open, and subtracted in the full-balance check.
     */
    var intPutUseMoney = 0.0
    /**
     * Stays null until getAmount returns, and while null toggleToOn will not open the balance
     * switch.
     */
    private var mCouponAmount: CouponAmount? = null
    var productDetail: ProductDetail? = null
    private var userInfo: UserInfo? = null
    /**
     * Read from KEY_ATTACH (default 1); it multiplies the unit price and is sent as buyCounts.
     */
    var quantity = 1
    /**
     * Lazy because the context is only reachable once the fragment is attached.
     */
    private val errorHandler: RxErrorHandler by lazy {
        ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
    }
    private val repositoryManager: IRepositoryManager by lazy {
        ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onEvent receive "edit_result" messages; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        quantity = arguments!!.getInt("KEY_ATTACH", 1)
        productDetail = arguments!!.getSerializable("KEY_OBJECT") as ProductDetail?
        if (productDetail == null) {
            showToast(R.string.no_product_info)
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.blindbox_dialog_reserve, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requireView().findViewById<ImageView>(R.id.blindbox_reserve_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.blindbox_reserve_image).setOnClickListener {
            // Opens the browser only when at least one banner exists, and shows just the first
            // image.
            productDetail?.takeIf { it.boxBannerArr.isNotEmpty() }?.let {
                activity?.let { activity ->
                    PhotoBrowserActivity.start(activity, arrayListOf(LocalMedia().apply {
                        path = it.boxBannerArr[0].imgUrl
                    }), 0)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.blindbox_reserve_agreement)
            .setOnClickListener {
                ARouter.getInstance()
                    .build("/PAGE/base/web")
                    .withString(
                        "KEY_URL",
                        "https://shop.example/agreements/boxAgreement.html"
                    )
                    .navigation()
            }
        // The agreement switch must be on; after that, the amount left to pay decides whether to
        // confirm first.
        requireView().findViewById<TextView>(R.id.blindbox_reserve_sure).setOnClickListener {
            val switch = requireView().findViewById<SwitchView>(R.id.blindbox_reserve_switch)
            if (!switch.isOpened) {
                showToast(R.string.agree_agreement_first)
                return@setOnClickListener
            }
            // Payable is price × quantity − coupon − balance, computed in BigDecimal from strings.
            // For example 29.9 × 2 − 10 − 49.8 = 0, which triggers the full-balance confirmation.
            // compareTo ignores scale, so 0.00 and 0 both count as zero.
            if (BigDecimal(productDetail!!.product.presentPrice.toString())
                    .multiply(BigDecimal.valueOf(quantity.toLong()))
                    .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
                    .subtract(BigDecimal(intPutUseMoney.toString()))
                    .compareTo(BigDecimal.ZERO) == 0
            ) {
                activity?.let {
                    MessageDialog.Builder(it)
                        .setMessage(R.string.full_balance_pay_confirm)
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
        requireView().findViewById<RelativeLayout>(R.id.blindbox_reserve_coupon_layout)
            .setOnClickListener {
                // The detail sheet opens only when a coupon result with a discount amount has been
                // loaded.
                if (mCouponAmount != null && mCouponAmount!!.discountAmount != null) {
                    ReduceDetailDialog.newInstance(mCouponAmount)
                        .show(fragmentManager!!, "Dialog_Reduce_Detail")
                }
            }
        requireView().findViewById<SwitchView>(R.id.user_money_checkbox)
            .setOnStateChangedListener(this)
        requireView().findViewById<TextView>(R.id.user_money_use).setOnClickListener {
            // Editing the deduction is only possible while the balance switch is on and user info
            // has loaded.
            if (requireView().findViewById<SwitchView>(R.id.user_money_checkbox).isOpened) {
                userInfo?.let {
                    CommonAlertDialog.builder(activity!!)
                        .setTitle(getString(R.string.left_money, it.money!!.toDouble().toString()))
                        .setMsg(getString(R.string.fill_in_deduction_amount))
                        .setTitleType(1)
                        .setEditModel(true)
                        .setEditInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .setEditContent(if (intPutUseMoney == 0.00) "" else removeZero(intPutUseMoney.toString()))
                        .setEditMax(
                            min(
                                it.money!!.toDouble(),
                                BigDecimal(productDetail!!.product.presentPrice.toString())
                                    .multiply(BigDecimal.valueOf(quantity.toLong()))
                                    .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
                                    .toDouble()
                            )
                        )
                        .setPositiveButton(null)
                        .build().show()
                }
            }
        }
        // Shows the plain label until a deduction amount is known.
        requireView().findViewById<TextView>(R.id.user_money_use).text =
            getString(R.string.use_balance)
        //获取用户余额信息
        repositoryManager.obtainRetrofitService(UserService::class.java).getMoney()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
                override fun onNext(t: UserInfo) {
                    super.onNext(t)
                    // The response can arrive after the view is gone, so it stops before touching
                    // any views.
                    if (this@BlindBoxReserveDialog.view?.findViewById<TextView>(R.id.user_money) == null) return
                    userInfo = t
                    requireView().findViewById<TextView>(R.id.user_money).text =
                        getString(R.string.left_money, t.money!!.toDouble().toString())
                    // Now that user info is stored, this may open the switch and set the
                    // deduction.
                    toggleToOn(requireView().findViewById(R.id.user_money_checkbox))
                }
            })

    }

    /**
     * Places the order with the current quantity, product and, when the balance switch is open,
     * the deduction.
     */
    fun submit() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderAddBox(linkedMapOf<String, Any>().apply {
                //买几抽下几单
                put("buyCounts", quantity)
                put("pId", productDetail!!.product.id)
                // repeat is 1 only when exactly five are bought; every other quantity sends 0.
                put("repeat", if (quantity == 5) 1 else 0)
                val moenyUse = requireView().findViewById<SwitchView>(R.id.user_money_checkbox)
                if (moenyUse.isOpened) {
                    put("balanceMoney", intPutUseMoney)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
                override fun onNext(t: OrderReturn) {

                    //搜索追踪
                    SearchPoint.buyEvent(EventOrderCreate(t.id))
                    if (this@BlindBoxReserveDialog.view?.findViewById<SwitchView>(R.id.blindbox_reserve_switch) == null) return
                    super.onNext(t)
                    //记住已同意协议
                    DataHelper.setIntergerSF(context, "SP_Protocol_Box", 1)
                    // goPay == 1 means payment is still due and the pay dialog takes over.
                    // Otherwise a BlindBoxEvent(1) tagged "TAG_BlindBox" is posted so listeners
                    // refresh the box, and a success toast is shown.
                    if (t.goPay == 1) {
                        //唤起支付的dialog
                        BlindBoxPayDialog.newInstance(t)
                            .show(fragmentManager!!, "Dialog_BlindBox_Pay")
                    } else {
                        //直接更新box信息
                        EventBus.getDefault().post(BlindBoxEvent(1), "TAG_BlindBox")
                        showToast(R.string.pay_success)
                    }
                    // The sheet closes in both branches once the order result is handled.
                    dismiss()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Fills the image, price, agreement state and stock, then starts the coupon request that leads
     * to the balance setup.
     */
    fun initView() {
        GlideArms.with(context!!)
            .load(productDetail!!.boxBannerArr.getOrNull(0)?.imgUrl)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(8.dp2px())))
            .into(requireView().findViewById<ImageView>(R.id.blindbox_reserve_image))
        // The total here uses Double multiplication formatted to two decimals in the device
        // locale, so the separator can differ by region.
        requireView().findViewById<TextView>(R.id.blindbox_reserve_price).text =
            String.format(
                Locale.getDefault(),
                "%.2f",
                productDetail!!.product.presentPrice!! * quantity
            )
        // Reads the flag that submit writes after a successful order.
        if (DataHelper.getIntergerSF(context, "SP_Protocol_Box") == 1) {
            requireView().findViewById<SwitchView>(R.id.blindbox_reserve_switch).isOpened = true
        }


        requireView().findViewById<TextView>(R.id.product_stock).text =
            String.format(
                Locale.getDefault(),
                getString(R.string.inventory) + "：%d",
                productDetail!!.product.totalStock
            )
        getAmount()
    }


    /**
     * 获取优惠券金额
     */
    private fun getAmount() {
        // The request sends the same buyCounts and pId as the order, so the discount matches this
        // quantity.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .couponAmount(hashMapOf<String, Any>().apply {
                //买几抽下几单
                put("buyCounts", quantity)
                put("pId", productDetail!!.product.id)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .subscribe(object : ProgressSubscriber<CouponAmount>(activity, errorHandler) {
                override fun onNext(t: CouponAmount) {
                    if (this@BlindBoxReserveDialog.view?.findViewById<SwitchView>(R.id.blindbox_reserve_switch) == null) return
                    super.onNext(t)
                    mCouponAmount = t
                    // A null discount clears the text and hides the detail icon, which matches the
                    // click check on the coupon row.
                    if (t.discountAmount != null) {
                        requireView().findViewById<TextView>(R.id.blindbox_reserve_coupon).text =
                            "-¥${t.discountAmount}"
                        requireView().findViewById<ImageView>(R.id.blindbox_reserve_coupon_detail).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.blindbox_reserve_coupon).text = ""
                        requireView().findViewById<ImageView>(R.id.blindbox_reserve_coupon_detail).visibility =
                            View.GONE
                    }
                    // With the coupon stored, this opens the balance switch and sets the deduction
                    // if user info has already loaded.
                    toggleToOn(requireView().findViewById(R.id.user_money_checkbox))
                }
            })
    }

    @Subscriber(tag = "edit_result")
    fun onEvent(money: String) {
        intPutUseMoney = money.toDouble()
        requireView().findViewById<TextView>(R.id.user_money_use).text = Html.fromHtml(
            "${getString(R.string.use_balance)}<u><font color=\"#E5372A\">¥$money</font></u>"
        )
    }

    /**
     * Called by the switch listener and directly after each response. It opens the switch only
     * once the coupon is known, and sets the deduction to min(balance, price × quantity − coupon).
     * For example, a balance of 20 with 15 × 3 − 5 = 40 gives 20.
     */
    override fun toggleToOn(view: SwitchView) {
        if (mCouponAmount == null) return
        view.isOpened = true
        userInfo?.let {
            intPutUseMoney = min(
                it.money!!.toDouble(),
                BigDecimal(productDetail!!.product.presentPrice.toString())
                    .multiply(BigDecimal.valueOf(quantity.toLong()))
                    .subtract(BigDecimal((mCouponAmount?.discountAmount ?: 0.0).toString()))
                    .toDouble()
            )
            requireView().findViewById<TextView>(R.id.user_money_use).text = Html.fromHtml(
                "${getString(R.string.use_balance)}<u><font color=\"#E5372A\">¥${intPutUseMoney}</font></u>"
            )
        }
    }

    /**
     * Resetting to 0.0 keeps the balance out of both the order parameters and the full-balance
     * check.
     */
    override fun toggleToOff(view: SwitchView) {
        view.isOpened = false
        intPutUseMoney = 0.0
        requireView().findViewById<TextView>(R.id.user_money_use).text =
            getString(R.string.use_balance)
    }

    companion object {
        /**
         * Packs the arguments under the keys that onCreate reads back.
         */
        fun newInstance(productDetail: ProductDetail, buyCount: Int): BlindBoxReserveDialog {
            val dialog = BlindBoxReserveDialog()
            dialog.arguments = bundleOf("KEY_ATTACH" to buyCount, "KEY_OBJECT" to productDetail)
            return dialog
        }
    }
}
