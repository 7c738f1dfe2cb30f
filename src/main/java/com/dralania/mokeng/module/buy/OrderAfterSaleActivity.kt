/*
 * Lets a user file an after-sale request for an order: it shows the routed order's product name,
 * count, price and cover, collects a written reason and optional media in a three-column grid, and
 * posts the request. Tapping header_right checks the reason and then submits at once if no media
 * was picked. Otherwise it fills picUpLoadBeans, hands them to OssService and shows a progress
 * dialog until an UploadEvent tagged TAG_Upload reaches uploadEvent. On success, getImageUrl
 * rebuilds the URLs from that same picUpLoadBeans list, so the list must not change between the
 * tap and the event. The delete-preview receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.dralania.mokeng.module.buy

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.broadcast.BroadcastAction
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.tools.ScreenUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderDetail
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

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/order/after/sale")
class OrderAfterSaleActivity : MySupportActivity<IPresenter>() {

    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var orderDetail: OrderDetail? = null

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.order_activity_after_sale

    override fun initData(savedInstanceState: Bundle?) {

        // Without an order, the grid, listeners and receiver are never set up, so the screen shows
        // only the bare layout.
        if (orderDetail == null) {
            showToast(R.string.params_error)
            return
        }

        findViewById<TextView>(R.id.order_detail_product_name).text = orderDetail?.pName ?: ""
        // For example, buyCounts 2 gives the localized count label, a full-width colon and 2;
        // orderMoney 12.5 gives the currency sign followed by 12.50.
        findViewById<TextView>(R.id.order_detail_product_count).text = String.format(Locale.getDefault(), getString(R.string.count) + "\uff1a%d", orderDetail!!.buyCounts)
        findViewById<TextView>(R.id.order_detail_product_price).text = String.format(Locale.getDefault(), "\u00a5%.2f", orderDetail!!.orderMoney)
        GlideArms.with(activity)
                .load(orderDetail!!.coverPic)
                .into(findViewById<ImageView>(R.id.order_detail_product_pic))

        // The add-picture listener and its result callback are both built around this same
        // adapter.
        adapter.setOnAddPicClickListener(
                OnAddPicClickListenerImpl(
                        activity,
                        adapter = adapter,
                        resultListener = MyResultCallback(adapter)
                )
        )
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Positions at or past the current data size are ignored, which guards against
                // clicks on items that are no longer in the list.
                if (adapter.data.size > position) {
                    val media = adapter.data[position]
                    // Videos open in the external video player, using androidQToPath when it is
                    // non-empty and path otherwise; images open in a paged preview starting at the
                    // tapped position.
                    if (PictureMimeType.getMimeType(media.mimeType) == PictureConfig.TYPE_VIDEO) {
                        // 预览视频
                        PictureSelector.create(activity)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                                .externalPictureVideo(if (TextUtils.isEmpty(media.androidQToPath)) media.path else media.androidQToPath)
                    } else {
                        // 预览图片
                        PictureSelector
                                .create(activity)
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

        // The grid has three columns with 15dp spacing, converted to pixels for this screen.
        findViewById<RecyclerView>(R.id.order_after_sale_pic).apply {
            layoutManager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
            addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(this@OrderAfterSaleActivity, 15f), false))
            adapter = this@OrderAfterSaleActivity.adapter
        }

        // The receiver wraps the same adapter and listens only for ACTION_DELETE_PREVIEW_POSITION.
        BroadcastManager.getInstance(activity).registerReceiver(
                broadcastReceiver,
                BroadcastAction.ACTION_DELETE_PREVIEW_POSITION)

    }

    /**
     * If initData returned early, the lazy receiver is first created here just so it can be
     * unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.getInstance(activity)
                .unregisterReceiver(broadcastReceiver, BroadcastAction.ACTION_DELETE_PREVIEW_POSITION)
    }

    /**
     * Created lazily on first use, so the same instance is shared by the listeners, the grid and
     * the receiver.
     */
    private val adapter by lazy {
        GridImageAdapter(activity)
    }

    private val broadcastReceiver by lazy {
        BroadcastReceiverImpl(adapter)
    }

    /**
     * Holds the batch from the most recent submit tap; getImageUrl reads it after the upload event
     * arrives.
     */
    private val picUpLoadBeans: MutableList<PicUpLoadBean> by lazy { mutableListOf<PicUpLoadBean>() }

    @OnClick(R.id.header_left, R.id.header_right)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.header_right -> {
                // Trimming every char up to a space removes spaces and control characters, so a
                // reason made only of blanks is rejected.
                if (findViewById<EditText>(R.id.order_after_sale_reason).text.toString().trim { it <= ' ' }.isEmpty()) {
                    showToast(R.string.apply_desc_not_been_added)
                    return
                }
                // With no media there is nothing to upload, and submit(null) sends the request
                // without an imgUrl key.
                if (adapter.data.size == 0) {
                    submit(null)
                    return
                }
                picUpLoadBeans.clear()
                adapter.data.forEach {
                    val picUpLoadBean = PicUpLoadBean()
                    // The path is androidQToPath when non-empty, else compressPath if the item was
                    // compressed, else the original path.
                    picUpLoadBean.picPath = if (TextUtils.isEmpty(it.androidQToPath)) {
                        if (it.isCompressed) it.compressPath else it.path
                    } else {
                        it.androidQToPath
                    }
                    // The name under "image/afterSale" is later appended to the media base URL in
                    // getImageUrl.
                    picUpLoadBean.serviceName = webDirs(it, activity, "image/afterSale")
                    picUpLoadBeans.add(picUpLoadBean)
                }

                OssService.startService(activity, picUpLoadBeans)

                // The dialog is reused, and it is only shown when it is not already added, visible
                // or being removed, so repeated taps do not add the fragment twice.
                if (progressDialog == null) {
                    progressDialog = MyProgressDialog.newInstance()
                }

                if (!progressDialog!!.isAdded && !progressDialog!!.isVisible && !progressDialog!!.isRemoving) {
                    progressDialog!!.show(supportFragmentManager, "Dialog_Progress")
                }
            }
        }
    }

    /**
     * Runs on every TAG_Upload event, and the dialog is dismissed and cleared whatever the
     * outcome, so the next tap creates a fresh one.
     */
    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent) {
        val dialog = progressDialog
        if (dialog != null) {
            if (dialog.dialog != null && dialog.dialog!!.isShowing)
                dialog.dismiss()
            progressDialog = null
        }
        // On failure only the error message is shown, so the user can tap submit again.
        if (event.isSuccess) {
            submit(getImageUrl())
        } else {
            showToast(event.errorMsg)
        }
    }

    private var progressDialog: MyProgressDialog? = null

    /**
     * Joins each serviceName onto the fixed base with commas; for a.jpg and b.jpg this gives
     * base/a.jpg,base/b.jpg, and an empty list gives "".
     */
    private fun getImageUrl(): String {
        val builder = StringBuilder()
        for (picUpLoadBean in picUpLoadBeans) {
            builder.append("https://media-bucket.example/" + picUpLoadBean.serviceName)
            builder.append(",")
        }
        return if (builder.isEmpty()) "" else builder.substring(0, builder.length - 1)
    }

    /**
     * The map always carries orderId and the trimmed reason; imgUrl is added only for a non-blank
     * string.
     */
    private fun submit(img: String?) {
        val map = HashMap<String, Any>()
        map["orderId"] = orderDetail!!.id
        map["reason"] = findViewById<EditText>(R.id.order_after_sale_reason).text.toString().trim { it <= ' ' }
        if (img != null && img.isNotBlank()) {
            map["imgUrl"] = img
        }
        // The call runs on the io scheduler and is observed on the main thread, and the response
        // body is replaced by true. It is tied to the activity's lifecycle, and ProgressSubscriber
        // with errorHandler handles failures.
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderAfterSaleApply(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    // Only a successful response shows the toast and closes the screen.
                    override fun onNext(bool: Boolean) {
                        super.onNext(bool)
                        showToast(R.string.submit_success)
                        finish()
                    }
                })
    }
}
