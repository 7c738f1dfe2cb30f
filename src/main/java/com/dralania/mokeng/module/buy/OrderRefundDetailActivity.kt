/*
 * Shows the refund detail for one order and lets the buyer or the seller act on it. The order id
 * and the seller flag come in as route extras. onResume calls getDetail every time, which stores
 * the response in refundDetail, refills the three lists behind the tip and image adapters, and
 * picks texts, buttons and sections from the numeric state and the seller flag. Most click
 * handlers do nothing until refundDetail is set, and they either call OrderService directly or
 * open other routed pages. A single countdown Disposable is shared by time, getDetail and
 * onDestroy, and it is always disposed before being replaced.
 */
package com.dralania.mokeng.module.buy

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderRefundDetail
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.buy.adapter.OrderRefundImageAdapter
import com.dralania.mokeng.module.buy.adapter.OrderRefundTipsAdapter
import com.dralania.mokeng.module.sell.OrderExpressDialog
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.order_activity_refund_detail.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Pac: com.dralania.mokeng.module.buy
 * Des:退款详情
 */
@SuppressLint("SetTextI18n")
@Route(path = "/PAGE/order/detail/refund")
class OrderRefundDetailActivity : MySupportActivity<IPresenter>() {
    /**
     * Order id read from the route extra KEY_ID. It is the key for getRefundDetail and for the
     * express dialog, and an empty value ends the screen in initData.
     */
    @JvmField
    @Autowired(name = "KEY_ID")
    var orderId: String? = null
    /**
     * Route extra KEY_BOOLEAN. When true it switches the contact label, the button labels and
     * actions, and the profile and chat target, which then use userId instead of targetId.
     */
    @JvmField
    @Autowired(name = "KEY_BOOLEAN")
    var seller: Boolean = false//是否商家操作
    /**
     * Last detail received by getDetail. It is null until the first response arrives and is
     * replaced on every refresh.
     */
    @JvmField
    var refundDetail: OrderRefundDetail? = null
    /**
     * Not set within this class; it is only forwarded as KEY_BOOLEAN when the buyer opens the
     * refund page from button 2.
     */
    @JvmField
    var business: Boolean = false

    /**
     * Per-second countdown subscription started by time. It is kept so it can be disposed when a
     * new response arrives or in onDestroy.
     */
    private var countDownTimer: Disposable? = null
    /**
     * The three lists below are created empty and each is handed once to its adapter. getDetail
     * only clears and refills them, never reassigns them, and then notifies the adapter.
     */
    private val tips: MutableList<String> by lazy {
        createTips()
    }
    private val adapter: OrderRefundTipsAdapter by lazy {
        OrderRefundTipsAdapter(tips)
    }
    private val images: MutableList<String> by lazy {
        createImages()
    }
    private val imageAdapter: OrderRefundImageAdapter by lazy {
        OrderRefundImageAdapter(images)
    }
    private val refuseImages: MutableList<String> by lazy {
        createRefuseImages()
    }
    private val imageRefuseAdapter: OrderRefundImageAdapter by lazy {
        OrderRefundImageAdapter(refuseImages)
    }

    private fun createTips(): MutableList<String> = mutableListOf()

    private fun createImages(): MutableList<String> = mutableListOf()

    private fun createRefuseImages(): MutableList<String> = mutableListOf()

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.order_activity_refund_detail
    }

    /**
     * Bails out before any view work when no order id was passed, because getDetail and the
     * express dialog dereference orderId with !!.
     */
    @SuppressLint("CutPasteId")
    override fun initData(savedInstanceState: Bundle?) {
        if (TextUtils.isEmpty(orderId)) {
            showToast(R.string.no_order_id)
            finish()
            return
        }

        // The title and the list setup run once here; all content shown on the screen comes from
        // getDetail.
        header_title.text = getString(R.string.order_detail)
        order_refund_detail_tips_recycler.layoutManager = LinearLayoutManager(activity)
        // The tips list shows the refundInfoText lines filled in by getDetail.
        adapter.bindToRecyclerView(order_refund_detail_tips_recycler)

        //凭证
        order_refund_detail_voucher.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        imageAdapter.bindToRecyclerView(order_refund_detail_voucher)
        // Tapping a voucher opens the photo browser over all voucher images, starting at the
        // tapped index. Paths ending in gif in any letter case, such as a.GIF, are tagged as
        // image/gif.
        imageAdapter.setOnItemClickListener { _, _, i ->
            val localMedias: MutableList<LocalMedia> = ArrayList()
            images.forEach {
                val localMedia = LocalMedia()
                localMedia.path = it
                if (it.endsWith("gif",true)) {
                    localMedia.mimeType = "image/gif"
                }
                localMedias.add(localMedia)
            }
            PhotoBrowserActivity.start(activity, localMedias, i)
        }

        //拒绝凭证
        order_refund_detail_refuse_voucher.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        imageRefuseAdapter.bindToRecyclerView(order_refund_detail_refuse_voucher)
        // Same browser handling for the refusal images, built from refuseImages instead.
        imageRefuseAdapter.setOnItemClickListener { _, _, i ->
            val localMedias: MutableList<LocalMedia> = ArrayList()
            refuseImages.forEach {
                val localMedia = LocalMedia()
                localMedia.path = it
                if (it.endsWith("gif",true)) {
                    localMedia.mimeType = "image/gif"
                }
                localMedias.add(localMedia)
            }
            PhotoBrowserActivity.start(activity, localMedias, i)
        }

        // The label depends only on seller and is set once here, unlike the rest of the screen,
        // which getDetail redraws.
        order_detail_seller_contact.text = getString(if (seller) R.string.contact_buyer else R.string.contact_seller)
    }

    /**
     * Refetches on each resume, so returning from the express, refuse or refund pages shows the
     * server's current state without a result callback.
     */
    override fun onResume() {
        super.onResume()
        getDetail()
    }

    /**
     * After the dialog is confirmed, posts orderRefundCancel with the loaded detail's id, then
     * toasts and closes the screen instead of refreshing it. Errors go to the shared errorHandler.
     */
    private fun cancel() {
        MessageDialog.Builder(activity)
            .setMessage(R.string.refund_cancel_confirm)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    repositoryManager.obtainRetrofitService(OrderService::class.java)
                        .orderRefundCancel(refundDetail!!.id!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map {
                            // The response body is discarded; only the success signal is used.
                            return@map true
                        }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@OrderRefundDetailActivity))
                        .subscribe(object : ErrorHandleSubscriber<Boolean>(errorHandler) {
                            override fun onNext(t: Boolean) {
                                showToast(R.string.withdraw_success)
                                finish()
                            }
                        })
                }
            }).show()
    }

    /**
     * Ids from two R classes are bound here, and the when in onClick matches the same constants.
     */
    @OnClick(
        com.zalrevel.oqwj.R.id.header_left,
        com.zalrevel.oqwj.R.id.order_detail_product_layout,
        com.zalrevel.oqwj.R.id.order_detail_seller_avatar,
        com.zalrevel.oqwj.R.id.order_detail_seller_name,
        com.zalrevel.oqwj.R.id.order_detail_seller_type,
        com.zalrevel.oqwj.R.id.order_detail_seller_contact,
        com.zalrevel.oqwj.R.id.order_refund_detail_btn1,
        com.zalrevel.oqwj.R.id.order_refund_detail_btn2,
        R.id.order_refund_detail_number_copy,
        R.id.order_refund_detail_success_tip
    )
    fun onClick(view: View) {
        when (view.id) {
            com.zalrevel.oqwj.R.id.header_left -> finish()
            com.zalrevel.oqwj.R.id.order_detail_product_layout -> {
                // Opens the product page only once a loaded detail has a protoId.
                if (refundDetail != null && refundDetail!!.protoId != null) {
                    PageUtils.jumpRouter(activity, 0, refundDetail!!.protoId)
                }
            }
            // Avatar, name and badge share one action: as seller the page opened is chosen by
            // userId, otherwise by targetId.
            com.zalrevel.oqwj.R.id.order_detail_seller_avatar,
            com.zalrevel.oqwj.R.id.order_detail_seller_name,
            com.zalrevel.oqwj.R.id.order_detail_seller_type -> {
                if (refundDetail != null) {
                    PageUtils.jumpUserCenter(activity, if (seller) refundDetail!!.userId else refundDetail!!.targetId!!)
                }
            }
            // Chat goes to the same id as the profile jump, with targetId converted to text. The
            // nickname is always targetNickName, and the product card is built from the detail's p
            // fields.
            com.zalrevel.oqwj.R.id.order_detail_seller_contact -> {
                if (refundDetail != null) {
                    PageUtils.jumpChat(
                        activity,
                        if (seller) refundDetail!!.userId else refundDetail!!.targetId.toString(),
                        refundDetail!!.targetNickName,
                        ConversationProduct(
                            refundDetail!!.pId,
                            refundDetail!!.pName,
                            refundDetail!!.pPrice,
                            refundDetail!!.pCoverPic,
                            0
                        )
                    )
                }
            }
            // Button 1 depends on role and state. A seller in state 10 opens the express dialog
            // for this order, a seller in state 11 opens the refuse page with the detail attached,
            // and other seller states do nothing. A buyer always gets the cancel flow.
            com.zalrevel.oqwj.R.id.order_refund_detail_btn1 -> {
                if (refundDetail != null) {
                    if (seller) {
                        if (refundDetail!!.state == 10) {
                            // Uses the route's orderId rather than the detail's id.
                            OrderExpressDialog.newInstance(orderId!!).show(supportFragmentManager, "Order_Express")
                        } else if (refundDetail!!.state == 11) {
                            ARouter.getInstance()
                                .build("/PAGE/order/refund/refuse")
                                .withObject("KEY_ATTACH", refundDetail)
                                .navigation(activity, LoginNavigationCallbackImpl())
                        }
                    } else {
                        cancel()
                    }
                }
            }
            // Button 2: a seller confirms and then agrees through orderRefundAgree; a buyer opens
            // the refund page with the detail and the business flag attached.
            com.zalrevel.oqwj.R.id.order_refund_detail_btn2 -> {
                if (refundDetail != null) {
                    if (seller) {
                        // Captured before the dialog, so the id sent on confirm belongs to the
                        // detail shown when the button was tapped, even if a refresh replaces
                        // refundDetail meanwhile.
                        val detail = refundDetail!!
                        MessageDialog.Builder(activity)
                            .setMessage(R.string.refund_confirm)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    repositoryManager.obtainRetrofitService(OrderService::class.java)
                                        .orderRefundAgree(detail.id!!)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map {
                                            return@map true
                                        }
                                        .compose(RxLifecycleUtils.bindToLifecycle(this@OrderRefundDetailActivity))
                                        .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                                            // Unlike cancel, the screen stays open and reloads to
                                            // show the new state.
                                            override fun onNext(t: Boolean) {
                                                super.onNext(t)
                                                getDetail()
                                            }
                                        })
                                }
                            }).show()
                    } else {
                        ARouter.getInstance().build("/PAGE/order/refund")
                            .withObject("KEY_ATTACH", refundDetail)
                            .withBoolean("KEY_BOOLEAN",business)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    }
                }
            }
            // Copies the whole number label, which getDetail fills as the refund_number text, a
            // colon and refundCode. The clip therefore includes the label text, not only the code.
            R.id.order_refund_detail_number_copy -> {
                //获取剪贴板管理器：
                val cmb: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("orderId", order_refund_detail_number.text)
                cmb.setPrimaryClip(mClipData)
                showToast(R.string.copy_success)
            }
            // Shows refundSucText from the last loaded detail in a popup anchored to the tapped
            // view; touching outside dismisses it.
            R.id.order_refund_detail_success_tip -> {
                val customPopupLayout: View = ArmsUtils.inflate(activity, R.layout.widget_layout_popup_tips)
                val tvTag = customPopupLayout.findViewById<TextView>(R.id.tv_tag)
                tvTag.text = refundDetail!!.refundSucText
                val popup = SmartPopupWindow.Builder
                    .build(activity, customPopupLayout)
                    .setOutsideTouchDismiss(true)
                    .createPopupWindow()

                popup.showAtAnchorView(view, 2, 0)
            }
        }
    }

    /**
     * Loads the detail for orderId on the io scheduler and redraws the whole screen on the main
     * thread. The subscription is bound to the activity lifecycle through RxLifecycleUtils.
     */
    fun getDetail() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
            .getRefundDetail(orderId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Unwraps the response to its result payload.
                return@map it.result
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<OrderRefundDetail>(errorHandler) {
                @SuppressLint("ResourceType")
                override fun onNext(t: OrderRefundDetail) {
                    // Stored first so the click handlers see the fresh detail.
                    refundDetail = t

                    // Stops any countdown from an earlier response. States 10, 11 and 20 start a
                    // new one, while state 30 and any other state leave it stopped.
                    closeCountDownTimer()

                    // Both optional sections are hidden up front, and only state 20 for the buyer
                    // or state 30 shows one again. A state change therefore leaves no section from
                    // the previous state visible.
                    order_refund_detail_refuse_layout.visibility = View.GONE
                    order_refund_detail_success_layout.visibility = View.GONE

                    // Tips are hidden only in state 30.
                    order_refund_detail_tips_recycler.visibility = if (t.state == 30) View.GONE else View.VISIBLE
                    when (t.state) {
                        10 -> {
                            order_refund_detail_btn1.visibility = View.VISIBLE
                            order_refund_detail_btn2.visibility = View.VISIBLE
                            if (seller) {
                                order_refund_detail_state.text = getString(R.string.process_refund_request)
                                order_refund_detail_btn1.text = getString(R.string.i_have_shipped)
                                order_refund_detail_btn1.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn1.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)

                                order_refund_detail_btn2.text = getString(R.string.agree_refund)
                                order_refund_detail_btn2.setTextColor(resources.getColor(R.color.custom_white))
                                order_refund_detail_btn2.setBackgroundResource(R.drawable.shape_c_333333_4)
                            } else {
                                order_refund_detail_state.text = getString(R.string.waiting_for_the_seller_to_process)
                                order_refund_detail_btn1.text = getString(R.string.cancel_apply)
                                order_refund_detail_btn1.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn1.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)

                                order_refund_detail_btn2.text = getString(R.string.update_apply)
                                order_refund_detail_btn2.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn2.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)
                            }
                            // Counts down from overTime seconds into the state tip line.
                            time(t.overTime, t.state)
                        }
                        11 -> {
                            order_refund_detail_btn1.visibility = View.VISIBLE
                            order_refund_detail_btn2.visibility = View.VISIBLE
                            if (seller) {
                                order_refund_detail_state.text = getString(R.string.process_refund_request)
                                order_refund_detail_btn1.text = getString(R.string.reject_apply)
                                order_refund_detail_btn1.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn1.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)

                                order_refund_detail_btn2.text = getString(R.string.agree_refund)
                                order_refund_detail_btn2.setTextColor(resources.getColor(R.color.custom_white))
                                order_refund_detail_btn2.setBackgroundResource(R.drawable.shape_c_333333_4)
                            } else {
                                order_refund_detail_state.text = getString(R.string.waiting_for_the_seller_to_process)
                                order_refund_detail_btn1.text = getString(R.string.cancel_apply)
                                order_refund_detail_btn1.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn1.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)

                                order_refund_detail_btn2.text = getString(R.string.update_apply)
                                order_refund_detail_btn2.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn2.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)
                            }
                            time(t.overTime, t.state)
                        }
                        // In state 20 the seller sees no buttons. The buyer additionally sees the
                        // refusal section with its reason, explanation and refusal images.
                        20 -> {
                            if (seller) {
                                order_refund_detail_state.text = getString(R.string.waiting_for_the_buyer_to_process)
                                order_refund_detail_btn1.visibility = View.GONE
                                order_refund_detail_btn2.visibility = View.GONE
                            } else {
                                order_refund_detail_state.text = getString(R.string.seller_refuses_to_refund)
                                order_refund_detail_btn1.text = getString(R.string.cancel_apply)
                                order_refund_detail_btn1.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn1.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)

                                order_refund_detail_btn2.text = getString(R.string.update_apply)
                                order_refund_detail_btn2.setTextColor(resources.getColor(R.color.custom_gray))
                                order_refund_detail_btn2.setBackgroundResource(R.drawable.shape_stroke_c5c5c5_4)
                            }
                            // Only in this state does the countdown text get the processing_time
                            // prefix; see time.
                            time(t.overTime, t.state)

                            order_refund_detail_refuse_layout.visibility = if (seller) View.GONE else View.VISIBLE
                            order_refund_detail_refuse_reason.text = t.refuseReason
                            order_refund_detail_refuse_remark.text = t.refuseExplain
                        }
                        // State 30 shows a static screen: successTime replaces the countdown line,
                        // and the success section shows the pay channel and the amount.
                        30 -> {
                            order_refund_detail_state.text = getString(R.string.refund_success)
                            order_refund_detail_state_tip.text = t.successTime
                            order_refund_detail_btn1.visibility = View.GONE
                            order_refund_detail_btn2.visibility = View.GONE

                            order_refund_detail_success_layout.visibility = View.VISIBLE
                            if (seller) {
                                order_refund_detail_success_text.text = getString(R.string.refund_buyer_to, t.payChannel)
                            } else {
                                order_refund_detail_success_text.text = getString(R.string.refund_to, t.payChannel)
                            }
                            // The amount is formatted with two decimals in the default locale, so
                            // 12.5 becomes ¥12.50, before it is passed through
                            // CommonUtils.changTVsize.
                            order_refund_detail_success_money.text = CommonUtils.changTVsize(String.format(Locale.getDefault(), "¥%.2f", t.refundMoney))
                        }
                    }

                    // A null or empty refundInfoText leaves the tips list empty.
                    tips.clear()
                    if (t.refundInfoText != null && t.refundInfoText!!.size > 0) {
                        tips.addAll(t.refundInfoText!!)
                    }
                    adapter.notifyDataSetChanged()

                    order_detail_product_name.text = t.pName
                    order_detail_product_count.text = getString(R.string.count) + "：" + t.pNum
                    order_detail_product_price.text = String.format(Locale.getDefault(), "¥%.2f", t.pPrice)
                    GlideArms.with(activity).load(t.pCoverPic).into(order_detail_product_pic)

                    GlideArms.with(activity)
                        .load(t.targetAvatar)
                        .error(R.mipmap.ic_default_avatar)
                        .placeholder(R.mipmap.ic_default_avatar)
                        .into(order_detail_seller_avatar)
                    order_detail_seller_name.text = t.targetNickName
                    // The badge appears only when targetVipLevel is above 0, and that number is
                    // passed as the drawable level.
                    order_detail_seller_type.visibility = if (t.targetVipLevel > 0) View.VISIBLE else View.GONE
                    if (t.targetVipLevel > 0) {
                        order_detail_seller_type.setImageResource(R.drawable.level_user_black)
                        order_detail_seller_type.setImageLevel(t.targetVipLevel)
                    }

                    // refundImg is a comma-separated string, so "a.jpg,b.jpg" becomes two entries.
                    // A null or empty value hides the voucher section and leaves the list empty.
                    order_refund_detail_voucher_layout.visibility = if (TextUtils.isEmpty(t.refundImg)) View.GONE else View.VISIBLE
                    images.clear()
                    if (!TextUtils.isEmpty(t.refundImg)) {
                        if (t.refundImg!!.contains(",")) {
                            images.addAll(t.refundImg!!.split(","))
                        } else {
                            images.add(t.refundImg!!)
                        }
                    }
                    imageAdapter.notifyDataSetChanged()

                    // refuseImg is parsed the same way for the refusal section.
                    order_refund_detail_refuse_voucher_layout.visibility = if (!TextUtils.isEmpty(t.refuseImg)) View.VISIBLE else View.GONE
                    refuseImages.clear()
                    if (!TextUtils.isEmpty(t.refuseImg)) {
                        if (t.refuseImg!!.contains(",")) {
                            refuseImages.addAll(t.refuseImg!!.split(","))
                        } else {
                            refuseImages.add(t.refuseImg!!)
                        }
                    }
                    imageRefuseAdapter.notifyDataSetChanged()

                    order_refund_detail_reason.text = t.refundReason
                    // A blank explanation shows the unfilled placeholder instead.
                    order_refund_detail_desc.text = if (TextUtils.isEmpty(t.refundExplain)) getString(R.string.unfilled) else t.refundExplain
                    // Unlike the success amount, this one is concatenated without number
                    // formatting.
                    order_refund_detail_money.text = getString(R.string.refund_amount) + "：¥" + t.refundMoney
                    order_refund_detail_time.text = getString(R.string.apply_time) + "：" + t.applyTime
                    order_refund_detail_number.text = getString(R.string.refund_number) + "：" + t.refundCode
                }

                // A ServiceException with code "401" is not passed to the shared error handler:
                // the stream is ended through onComplete, the server message is shown and the
                // screen closes. Any other error takes the default handling.
                override fun onError(t: Throwable) {
                    if (t is ServiceException) {
                        val e: ServiceException = t
                        if (e.code == "401") {
                            super.onComplete()
                            showToast(e.msg)
                            finish()
                            return
                        }
                    }

                    super.onError(t)
                }
            })
    }

    /**
     * Starts a one-second ticker at tick 0 that shows the seconds left, serverTime minus the tick,
     * clamped at 0 and formatted by formatTime. With serverTime 3, ticks 0 to 3 show 3, 2, 1 and 0
     * seconds; tick 4 shows 0 again and then disposes because 4 > 3.
     */
    private fun time(serverTime: Int, state: Int) {
        closeCountDownTimer()
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The view reference can be null once the layout is gone, so the ticker stops
                // itself instead of writing to it.
                if (order_refund_detail_state_tip == null) {
                    closeCountDownTimer()
                    return@subscribe
                }
                // The processing_time prefix appears only when state is 20; other states show the
                // bare time.
                order_refund_detail_state_tip.text = String.format(
                    "%s%s",
                    if (state == 20) getString(R.string.processing_time) + "：" else "",
                    formatTime(Math.max(serverTime - it, 0) * 1000)
                )

                if (it > serverTime) {
                    closeCountDownTimer()
                }
            }
    }

    /**
     * Formats a duration as an optional day count, then zero-padded hours, minutes and seconds
     * with their unit characters. For example, 90061000 ms is 1 day with 3661000 ms left, giving
     * 1天 01时01分01秒. 59000 ms gives 00时00分59秒 with no day part.
     */
    private fun formatTime(millis: Long): String {
        val buff = StringBuffer()
        // Days appear only for 86400000 ms or more; the same variable is then reused for hours.
        var hour = if (millis >= 86400000L) millis / 86400000L else null
        if (hour != null) {
            buff.append(hour.toString() + "天" + " ")
        }
        hour = millis % 86400000L / 3600000L
        if (hour < 10) {
            buff.append("0")
        }
        buff.append(hour.toString() + "时")
        var minute = millis % 86400000L % 3600000L / 60000L
        if (minute < 10) {
            buff.append("0")
        }
        buff.append(minute.toString() + "分")
        // Any part below a full second is truncated.
        var second = millis % 86400000L % 3600000L % 60000L / 1000
        if (second < 10) {
            buff.append("0")
        }
        buff.append(second.toString() + "秒")
        return buff.toString()
    }

    /**
     * Any event posted with tag TAG_Refresh_Order, whatever its value, shows a toast, opens the
     * sell home page with KEY_TYPE 2 and closes this screen.
     */
    @Subscriber(
        tag = "TAG_Refresh_Order"
    )
    fun refresh(b: Boolean?) {
        showToast(R.string.update_success)
        ARouter.getInstance().build("/PAGE/sell/home").withInt("KEY_TYPE", 2)
            .navigation(activity, LoginNavigationCallbackImpl())
        finish()
    }

    /**
     * Can be called any number of times: it disposes a live subscription and clears the field, and
     * does nothing when none is set.
     */
    private fun closeCountDownTimer() {
        if (countDownTimer != null) {
            if (!countDownTimer!!.isDisposed) {
                countDownTimer!!.dispose()
            }
            countDownTimer = null
        }
    }

    /**
     * The ticker is not bound to the lifecycle the way the network calls are, so it is stopped
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeCountDownTimer()
    }
}
