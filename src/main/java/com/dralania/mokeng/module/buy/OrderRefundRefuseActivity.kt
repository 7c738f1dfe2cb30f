/*
 * Screen that refuses the refund passed in as OrderRefundDetail: it shows the product, lets the
 * user pick a reason from a list fetched from the server, and lets them add an optional remark and
 * images before posting the refusal. Images take two stages: the header's right button turns each
 * chosen media into a PicUpLoadBean and starts OssService, and a later UploadEvent closes the
 * progress dialog and calls submit with the joined image URLs. With no images, submit runs at once
 * with null. The reason list is fetched once and cached, and the picked reason comes back through
 * a tagged MessageEvent.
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
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.tools.ScreenUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderRefundDetail
import com.dralania.mokeng.app.event.MessageEvent
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.pictureselector.BroadcastReceiverImpl
import com.dralania.mokeng.app.pictureselector.GlideEngine
import com.dralania.mokeng.app.pictureselector.GridImageAdapter
import com.dralania.mokeng.app.pictureselector.MyResultCallback
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.widget.MyProgressDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.order_activity_refund_refuse.*

import org.simple.eventbus.Subscriber

/**
 * Opened through ARouter at this path, with the refund detail injected into orderRefundDetail
 * under KEY_ATTACH.
 */
@Route(path = "/PAGE/order/refund/refuse")
class OrderRefundRefuseActivity : MySupportActivity<IPresenter>() {

    /**
     * 退款详情
     */
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var orderRefundDetail: OrderRefundDetail? = null

    /**
     * 拒绝原因列表
     */
    private val reasonList: MutableList<String> by lazy {
        mutableListOf<String>()
    }

    /**
     * 选择图片的适配器
     */
    private val adapter: GridImageAdapter by lazy {
        GridImageAdapter(activity)
    }

    /**
     * 广播监听删除图片
     */
    private val broadcastReceiver: BroadcastReceiverImpl by lazy {
        // Holds the grid adapter so that a picture deleted in the preview screen is also removed
        // from the grid here.
        BroadcastReceiverImpl(adapter)
    }

    /**
     * 上传阿里云的图片的集合
     */
    private val picUpLoadBeans: MutableList<PicUpLoadBean> by lazy {
        // Filled in onClick just before the upload starts and read again by getImageUrl, so it
        // must still hold the same beans, in the same order, when the upload result arrives.
        mutableListOf<PicUpLoadBean>()
    }

    /**
     * 显示上传的dialog,如果已经有了,就show,没有的话,就重建一个,初始值为null
     */
    private var progressDialog: MyProgressDialog? = null

    /**
     * Only supplies the layout; views are filled later in initData.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.order_activity_refund_refuse
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without the refund detail the screen only shows a toast and stops, so the picture grid
        // and the preview-delete receiver are never set up.
        if (null == orderRefundDetail) {
            showToast(this, R.string.params_error)
            return
        }
        //初始化数据
        order_detail_product_name.text = orderRefundDetail!!.pName
        order_detail_product_count.text = "${getString(R.string.count)}：${orderRefundDetail!!.pNum}"
        // Always two decimals in the device locale, so a price of 12.5 shows as ¥12.50.
        order_detail_product_price.text = String.format(Locale.getDefault(), "¥%.2f", orderRefundDetail!!.pPrice)
        GlideArms.with(activity).load(orderRefundDetail!!.pCoverPic).into(order_detail_product_pic)
        /*******************************下面是图片的选择**************************************************/
        adapter.setOnAddPicClickListener(OnAddPicClickListenerImpl(activity, adapter = adapter, resultListener = MyResultCallback(adapter)))
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // Guards against a tap on a position past the media list, such as the trailing
                // add-picture cell.
                if (adapter.data.size > position) {
                    val media = adapter.data[position]
                    // Images open in the external previewer at the tapped position, and anything
                    // whose mime type maps to video plays in the external player instead.
                    if (PictureMimeType.getMimeType(media.mimeType) != PictureMimeType.ofVideo()) {
                        PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(false)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, adapter.data)
                    } else {
                        // The Android Q sandbox path is used when present, and the plain path
                        // otherwise.
                        PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .externalPictureVideo(if (TextUtils.isEmpty(media.androidQToPath)) media.path else media.androidQToPath)
                    }
                }
            }
        })
        // Three columns with 15dp spacing, matching the span count given to the decoration.
        order_refund_pic.layoutManager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        order_refund_pic.addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 15f), false))
        order_refund_pic.adapter = adapter
        //在预览界面删除图片时会收到此广播
        BroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver registered in initData under the same action name.
        BroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }

    @OnClick(R.id.header_left, R.id.header_right, R.id.order_refund_reason)
    fun onClick(view: View?) {
        when (view!!.id) {
            R.id.header_left -> finish()
            R.id.header_right -> {
                /**********验证填写是否符合规定*********/
                //拒绝理由不能为空
                if (TextUtils.isEmpty(order_refund_reason.text.toString().trim { it <= ' ' })) {
                    showToast(this, R.string.no_refund_reason_added)
                    return
                }
                /************如果没有添加图片,直接提交****************/
                if (0 == adapter.data.size) {
                    // No pictures means nothing to upload, so the refusal is posted straight away
                    // with no image field.
                    submit(null)
                } else {
                    //有图片待上传,把需要上传的图片装载成bean,放入bean集合中
                    picUpLoadBeans.clear()
                    for (media in adapter.data) {
                        val bean = PicUpLoadBean()
                        // Upload source preference: the Android Q path if set, else the compressed
                        // file if compression ran, else the original path.
                        bean.picPath = if (!TextUtils.isEmpty(media.androidQToPath)) media.androidQToPath
                        else (if (media.isCompressed) media.compressPath else media.path)
                        val folderName = "image/refuse"
                        // The remote object name is built by webDirs inside the image/refuse
                        // folder; getImageUrl later turns these names into URLs.
                        bean.serviceName = webDirs(media, activity, folderName)
                        picUpLoadBeans.add(bean)
                    }
                    //开启后台服务，上传图片
                    OssService.startService(activity, picUpLoadBeans)
                    //show出进度条
                    if (progressDialog == null) {
                        // Reused across taps; uploadEvent sets it back to null, so a fresh dialog
                        // is created for the next upload.
                        progressDialog = MyProgressDialog.newInstance()
                    }
                    // Shown only if the fragment is not already added, visible or being removed,
                    // which keeps double taps from showing it twice.
                    if (!progressDialog!!.isAdded) {
                        //对话框还没添加，判断是否不可视并且不是正在退出中，满足条件显示
                        if (!progressDialog!!.isVisible && !progressDialog!!.isRemoving) {
                            progressDialog!!.show(supportFragmentManager, "Dialog_Progress")
                        }
                    }
                }

            }
            R.id.order_refund_reason -> {
                //选择理由,那就弹个列表出来
                if (reasonList.size == 0) {
                    // The first tap only fetches; the dialog opens from the fetch callback, and
                    // later taps reuse the cached list.
                    fetchReasonList()
                } else {
                    // The current reason text is passed in so the dialog can mark the existing
                    // choice.
                    OrderRefundReasonDialog.newInstance(reasonList, order_refund_reason.text.toString().trim { it <= ' ' }, true)
                        .show(supportFragmentManager, "Order_Reason")
                }
            }
        }
    }

    /**
     * 获取拒绝退款的理由
     */
    private fun fetchReasonList() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
            .getRefundReason(1)
            .subscribeOn(Schedulers.io())//子线程请求网络
            .observeOn(AndroidSchedulers.mainThread())//主线程响应
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))//感知生命周期并绑定
            .subscribe(object : ProgressSubscriber<List<String>>(activity, errorHandler) {
                override fun onNext(reasons: List<String>) {
                    super.onNext(reasons)
                    // An empty reply leaves the cache empty, so the next tap fetches again.
                    if (reasons.isEmpty()) {
                        showToast(this@OrderRefundRefuseActivity, R.string.not_get_refuses_reason)
                    } else {
                        //清空原数据并加入新数据
                        reasonList.clear()
                        // Replacing the contents keeps the same list instance that earlier dialogs
                        // were given.
                        reasonList.addAll(reasons)
                        OrderRefundReasonDialog.newInstance(reasonList, order_refund_reason.text.toString().trim { it <= ' ' }, true).show(supportFragmentManager, "Order_Reason")
                    }
                }
            })
    }

    /**
     * 提交拒绝退款的信息
     *
     * @param img 链接网络请求的图片url
     */
    private fun submit(img: String?) {
        val paramsMap = HashMap<String, Any>()
        // The detail was checked in initData, and this button only works on a screen that passed
        // that check.
        paramsMap["refundId"] = orderRefundDetail!!.id//退款id

        // The header button has already rejected a blank reason, so this field is always present.
        paramsMap["refuseReason"] = order_refund_reason.text.toString().trim { it <= ' ' }//必不可少不能为空
        //另外两个看条件加入
        if (!TextUtils.isEmpty(order_refund_remark.text.toString().trim { it <= ' ' })) {
            // The remark is sent only when it has text after trimming, so whitespace alone is
            // dropped.
            paramsMap["refuseExplain"] = order_refund_remark.text.toString().trim { it <= ' ' }
        }
        // Null or blank means no pictures, and the field is left out.
        if (!img.isNullOrBlank()) {
            paramsMap["refuseImg"] = img
        }

        // The response body is ignored and mapped to true; any reply reaching onNext counts as
        // success.
        repositoryManager.obtainRetrofitService(OrderService::class.java)
            .orderRefundRefuse(paramsMap)
            .subscribeOn(Schedulers.io())//子线程请求网络
            .observeOn(AndroidSchedulers.mainThread())//主线程响应
            .map { true }
            .compose(RxLifecycleUtils.bindToLifecycle(this))//感知生命周期并绑定
            .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                override fun onNext(bool: Boolean) {
                    super.onNext(bool)
                    // Closes the screen only after the server accepts the refusal; on errors the
                    // screen stays open.
                    finish()
                }
            })
    }

    /**
     * Receives the reason picked in the reason dialog and writes it into the reason field, which
     * onClick and submit then read.
     */
    @Subscriber(tag = "TAG_Order_Reason")
    fun reasonEvent(event: MessageEvent?) {
        order_refund_reason.text = event!!.message
    }

    /**
     * Arrives once OssService finishes, whether the upload succeeded or failed.
     */
    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent?) {
        //拿到上传后的结果,对于页面显示来说,肯定是要把dialog去掉,这是共性
        if (progressDialog != null) {
            // Dismisses only a dialog that is actually showing, then drops the reference either
            // way.
            if (progressDialog!!.dialog != null && progressDialog!!.dialog!!.isShowing) {
                progressDialog!!.dismiss()//关闭
            }
            progressDialog = null
        }
        //上传成功则拼接图片地址并提交
        if (event!!.isSuccess) {
            // Submits with every uploaded picture's URL joined into one string.
            submit(getImageUrl())
        } else {
            showToast(this, event.errorMsg)
        }
    }

    /**
     * Joins the beans in upload order: names a and b give the fixed host prefix plus a, a comma,
     * then the prefix plus b.
     */
    private fun getImageUrl(): String {
        val builder = StringBuilder()
        for (bean in picUpLoadBeans) {
            builder.append("https://oss-bucket.example/" + bean.serviceName)
            builder.append(",")
        }
        // Drops the comma left after the last URL.
        return builder.substring(0, builder.length - 1)
    }

}
