/*
 * Lets a user file a new refund for an order, or edit an existing refund request, showing the
 * product, the refund amount, a reason, a remark and a grid of attached pictures. The screen is
 * filled from whichever of the two routed objects is present, and the order object wins when both
 * are. Submitting runs in two stages. First the pictures are handed to OssService while a progress
 * dialog shows. Then the "TAG_Upload" event resumes the flow, builds the comma-joined address list
 * from picUpLoadBeans and posts the request. Reason choices come back the same way, through the
 * "TAG_Order_Reason" event.
 */
package com.dralania.mokeng.module.buy

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.ScreenUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.OrderRefundDetail
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.pictureselector.BroadcastReceiverImpl
import com.dralania.mokeng.app.pictureselector.GlideEngine
import com.dralania.mokeng.app.pictureselector.GridImageAdapter
import com.dralania.mokeng.app.pictureselector.MyResultCallback
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.widget.MyProgressDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.order_activity_refund.*

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/order/refund")
class OrderRefundActivity : MySupportActivity<IPresenter>() {
    /**
     * Set by ARouter injection. When present, the screen applies a new refund and sends this
     * object's id as orderId.
     */
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var orderDetail: OrderDetail? = null
    /**
     * Present when editing an existing refund. It is used only when orderDetail is null, and its
     * id is sent as refundId.
     */
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var orderRefundDetail: OrderRefundDetail? = null
    /**
     * Caches the fetched reasons so later taps open the dialog without another request.
     */
    private val reasonList: MutableList<String> by lazy {
        mutableListOf<String>()
    }
    private val adapter: GridImageAdapter by lazy {
        GridImageAdapter(activity)
    }
    /**
     * Gets the adapter so pictures deleted from the preview screen's broadcast also leave the
     * grid. It is registered at the end of initData and unregistered in onDestroy.
     */
    private val broadcastReceiver: BroadcastReceiverImpl by lazy {
        BroadcastReceiverImpl(adapter)
    }
    /**
     * Filled in onClick and read later by imageUrl, so its order follows the grid order. It must
     * stay unchanged between the start of the upload and the upload event.
     */
    private val picUpLoadBeans: MutableList<PicUpLoadBean> by lazy {
        mutableListOf<PicUpLoadBean>()
    }
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.order_activity_refund
    override fun initData(savedInstanceState: Bundle?) {
        // Without either object there is nothing to show or submit, so setup stops here and the
        // grid, listeners and receiver are never set up.
        if (orderDetail == null && orderRefundDetail == null) {
            showToast(this, R.string.params_error)
            return
        }
        order_detail_product_name.text = if (orderDetail != null) orderDetail!!.pName else orderRefundDetail!!.pName
        // The count uses buyCounts when an order is given, else pNum, placed after the localized
        // count label and a full-width colon.
        order_detail_product_count.text = String.format(
            Locale.getDefault(),
            getString(R.string.count) + "\uff1a%d",
            orderDetail?.buyCounts ?: orderRefundDetail?.pNum
        )
        order_detail_product_price.text = String.format(
            Locale.getDefault(),
            "\u00a5%.2f",
            if (orderDetail != null) orderDetail!!.orderMoney else orderRefundDetail!!.pPrice
        )
        GlideArms.with(activity)
            .load(if (orderDetail != null) orderDetail!!.coverPic else orderRefundDetail!!.pCoverPic)
            .into(order_detail_product_pic)

        // For a new refund the amount shown is the order's realRefundMoney; when editing it is the
        // stored refundMoney.
        order_refund_money.text = String.format(
            Locale.getDefault(),
            "\u00a5%.2f",
            if (orderDetail != null) orderDetail!!.realRefundMoney else orderRefundDetail!!.refundMoney
        )
        // Edit mode only: pre-fills reason and remark and turns the comma-separated refundImg into
        // grid entries. For example, "a.jpg,b.jpg" gives two entries with paths a.jpg and b.jpg.
        orderRefundDetail?.run {
            order_refund_reason.text = refundReason
            order_refund_remark.setText(if (TextUtils.isEmpty(refundExplain)) "" else refundExplain)
            val temp = arrayListOf<LocalMedia>()
            if (!TextUtils.isEmpty(refundImg)) {
                // cutPath "123" marks pictures that are already on the server
                if (refundImg.contains(",")) {
                    for (path in refundImg.split(",")) {
                        val localMedia = LocalMedia()
                        localMedia.path = path
                        localMedia.cutPath = "123"
                        temp.add(localMedia)
                    }
                } else {
                    val localMedia = LocalMedia()
                    localMedia.path = refundImg
                    localMedia.cutPath = "123"
                    temp.add(localMedia)
                }
            }
            adapter.setList(temp)
        }
        val listener: OnResultCallbackListener<LocalMedia> = MyResultCallback(adapter)
        adapter.onAddPicClickListener = OnAddPicClickListenerImpl(activity, adapter = adapter, resultListener = listener)
        // Tapping a picture opens a preview; the size check ignores positions at or past the end
        // of the data list.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                if (adapter.data.size > position) {
                    val media = adapter.data[position]
                    // Videos play in the external player, using androidQToPath when it is set.
                    // Everything else opens the image preview at the tapped position over the
                    // whole list.
                    when (PictureMimeType.getMimeType(media.mimeType)) {
                        PictureConfig.TYPE_VIDEO -> PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .externalPictureVideo(if (TextUtils.isEmpty(media.androidQToPath)) media.path else media.androidQToPath)
                        else -> PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(false)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, adapter.data)
                    }
                }
            }
        })
        // Three columns with 15dp spacing, converted to pixels for this screen.
        order_refund_pic.layoutManager =
                FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        val itemDecoration = GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 15f), false)
        order_refund_pic.addItemDecoration(itemDecoration)
        order_refund_pic.adapter = adapter
        BroadcastManager.getInstance(activity)
            .registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.getInstance(activity)
            .unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }

    /**
     * Reused across submits and cleared when the upload event dismisses it.
     */
    private var progressDialog: MyProgressDialog? = null

    /**
     * Chooses which home page opens after a successful new refund: business home when true, buy
     * home otherwise.
     */
    @JvmField
    @Autowired(name = "KEY_BOOLEAN")
    var business = false

    @OnClick(R.id.header_left, R.id.header_right, R.id.order_refund_reason)
    fun onClick(view: View?) {
        when (view!!.id) {
            R.id.header_left -> finish()
            R.id.header_right -> {
                // The trim lambda drops spaces and control characters, so a reason made only of
                // whitespace counts as missing.
                if (TextUtils.isEmpty(order_refund_reason.text.toString().trim { it <= ' ' })) {
                    showToast(this, R.string.no_refund_reason_added)
                } else {
                    // With no pictures there is nothing to upload, so the request goes out
                    // directly without an image list.
                    if (adapter.data.size == 0) {
                        submit(null)
                        return
                    }
                    // Rebuilt from scratch on each submit so a second tap does not append
                    // duplicates to the previous list.
                    picUpLoadBeans.clear()
                    for (media in adapter.data) {
                        val bean = PicUpLoadBean()
                        // pictures already on the server keep their address and are not uploaded again
                        if (!TextUtils.isEmpty(media.cutPath) && media.cutPath == "123") {
                            bean.picPath = when {
                                !TextUtils.isEmpty(media.androidQToPath) -> media.androidQToPath
                                media.isCompressed -> media.compressPath
                                else -> media.path
                            }
                        } else {
                            // New pictures upload the compressed file when there is one. They also
                            // get a server name under "image/refund", which imageUrl later turns
                            // into an address.
                            bean.picPath = if (media.isCompressed) media.compressPath else media.path
                            bean.serviceName = webDirs(media, activity, "image/refund")
                        }
                        picUpLoadBeans.add(bean)
                    }
                    // The upload result arrives asynchronously through uploadEvent, which then
                    // continues to submit.
                    OssService.startService(activity, picUpLoadBeans)
                    if (progressDialog == null) progressDialog = MyProgressDialog.newInstance()
                    progressDialog!!.run {
                        // The guard keeps a second tap from adding the same dialog fragment again
                        // while it is shown or being removed.
                        if (!isAdded && !isVisible && !isRemoving) show(
                            supportFragmentManager,
                            "Dialog_Progress"
                        )
                    }
                }
            }
            // The first tap loads reasons from the server and opens the dialog once they arrive.
            // Later taps reuse the cached list and preselect the current reason.
            R.id.order_refund_reason -> {
                if (reasonList.size == 0) {
                    loadReasonList()
                } else {
                    OrderRefundReasonDialog.newInstance(
                        reasonList,
                        order_refund_reason.text.toString().trim { it <= ' ' },
                        false
                    ).show(supportFragmentManager, "Order_Reason")
                }
            }
        }
    }

    private fun loadReasonList() {
        // Requests reasons with argument 0 and unwraps the response result. It binds to the
        // lifecycle so the callback is dropped once the screen is gone.
        repositoryManager.obtainRetrofitService(OrderService::class.java)
            .getRefundReason(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { listResponseBody -> listResponseBody.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<List<String>>(activity, errorHandler) {
                override fun onNext(reasons: List<String>) {
                    super.onNext(reasons)
                    when {
                        reasons.isEmpty() -> showToast(this@OrderRefundActivity, R.string.not_get_refund_reason)
                        else -> {
                            reasonList.clear()
                            reasonList.addAll(reasons)
                            OrderRefundReasonDialog.newInstance(
                                reasonList,
                                order_refund_reason.text.toString().trim { it <= ' ' },
                                false
                            ).show(supportFragmentManager, "Order_Reason")
                        }
                    }
                }
            })
    }

    /**
     * Builds the request body and picks the endpoint: orderRefundApply when an order is present,
     * orderRefundEdit otherwise. img is null when there were no pictures.
     */
    private fun submit(img: String?) {
        val body: MutableMap<String, Any> = HashMap()
        // Exactly one id key is sent: orderId for a new refund, refundId for an edit.
        orderDetail?.let {
            body["orderId"] = it.id
        } ?: let {
            body["refundId"] = orderRefundDetail!!.id
        }
        body["refundReason"] = order_refund_reason.text.toString().trim { it <= ' ' }
        // The remark and image list are added only when non-blank, so empty values stay out of the
        // body.
        if (!TextUtils.isEmpty(order_refund_remark.text.toString().trim { it <= ' ' })) {
            body["refundExplain"] = order_refund_remark.text.toString().trim { it <= ' ' }
        }
        img?.let {
            if (it.isNotBlank()) {
                body["refundImg"] = it
            }
        }
        when (orderDetail) {
            null -> {
                // Editing: the response payload is ignored and mapped to true. On success a toast
                // shows and the screen closes.
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                    .orderRefundEdit(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { true }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                        override fun onNext(bool: Boolean) {
                            super.onNext(bool)
                            showToast(this@OrderRefundActivity, R.string.update_success)
                            finish()
                        }
                    })
            }
            else -> {
                // New refund: on success it navigates to the chosen home page with KEY_TYPE 2,
                // through the login navigation callback, then closes this screen.
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                    .orderRefundApply(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { true }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                        override fun onNext(bool: Boolean) {
                            super.onNext(bool)
                            showToast(this@OrderRefundActivity, R.string.submit_success)
                            ARouter.getInstance()
                                .build(
                                    if (business) "/PAGE/business/home" else "/PAGE/buy/home"
                                )
                                .withInt("KEY_TYPE", 2)
                                .navigation(
                                    activity,
                                    LoginNavigationCallbackImpl()
                                )
                            finish()
                        }
                    })
            }
        }
    }

    /**
     * Receives the reason picked in OrderRefundReasonDialog and shows it in the reason field.
     */
    @Subscriber(tag = "TAG_Order_Reason")
    fun reasonEvent(event: MessageEvent?) {
        order_refund_reason.text = event!!.message
    }

    /**
     * Called after OssService finishes. The dialog is closed first in either case. Success then
     * submits the joined address list, and failure shows the error message.
     */
    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent?) {
        progressDialog?.run {
            if (dialog != null && dialog!!.isShowing) dismiss()
            progressDialog = null
        }
        if (event!!.isSuccess) {
            submit(imageUrl)
        } else {
            showToast(this, event.errorMsg)
        }
    }

    private val imageUrl: String
        get() {
            val builder = StringBuilder()
            for (bean in picUpLoadBeans) {
                when {
                    TextUtils.isEmpty(bean.serviceName) -> builder.append(bean.picPath)
                    else -> builder.append("https://oss-bucket.example/" + bean.serviceName)
                }
                builder.append(",")
            }
            return builder.substring(0, builder.length - 1)
        }
}
