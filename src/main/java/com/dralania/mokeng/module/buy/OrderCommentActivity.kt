/*
 * Collects a review for one order: free text, five star ratings, a "copy to interaction" checkbox
 * and optional media (up to nine pictures, or a single video). Pressing the right header button
 * checks the text, then fills a shared request map. With no media the map is posted at once.
 * Otherwise each media item becomes a PicUpLoadBean, the upload service is started and a progress
 * dialog is shown. The result comes back through the "TAG_Upload" event, which adds comma-joined
 * image and video URLs to the same map and posts it. A successful post closes the screen.
 */
package com.dralania.mokeng.module.buy

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.app.pictureselector.BroadcastReceiverImpl
import com.dralania.mokeng.app.pictureselector.GlideEngine
import com.dralania.mokeng.app.pictureselector.GridImageAdapter1
import com.dralania.mokeng.app.pictureselector.MyResultCallback
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration1
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.widget.MyProgressDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.order_activity_comment.*
import org.simple.eventbus.Subscriber
import kotlin.text.Charsets

/**
 *
 * Description: 评价
 */
@Route(path = "/PAGE/product/comment")
class OrderCommentActivity : MySupportActivity<IPresenter>() {

    /**
     * The returned layout must hold every order_comment_* and header_* view that initData reaches
     * through synthetic properties.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.order_activity_comment //如果你不需要框架帮你设置 setContentView(id) 需要自行设置,请返回 0
    }

    /**
     * Filled from the route extra "KEY_OBJECT". Being lateinit, reading it in initData throws if
     * nothing was injected.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var order: OrderDetail
    private var progressDialog: MyProgressDialog? = null
    /**
     * Request body shared between the submit click and uploadEvent. It is cleared on each submit,
     * and imgUrl/videoUrl are added only after an upload succeeds.
     */
    private val map by lazy { mutableMapOf<String, Any>() }
    private val adapter by lazy {
        // The delete override keeps the grid and the empty placeholder in step: removing the last
        // item hides the list and shows the placeholder.
        object : GridImageAdapter1(activity) {
            override fun delete(position: Int) {
                super.delete(position)
                order_comment_pic.visibility = if (data.size == 0) View.GONE else View.VISIBLE
                order_comment_empty.visibility = if (data.size == 0) View.VISIBLE else View.GONE
            }
        }
    }
    /**
     * Built around the same adapter. It is registered in initData and unregistered in onDestroy
     * under the same action string.
     */
    private val broadcastReceiver by lazy { BroadcastReceiverImpl(adapter) }
    /**
     * Snapshot of the media taken at submit time. getImageUrl/getVideoUrl read this list after the
     * upload, not the adapter, so later edits to the grid don't change the URLs sent.
     */
    private val picUpLoadBeans by lazy { mutableListOf<PicUpLoadBean>() }

    override fun initData(savedInstanceState: Bundle?) {
        adapter.onAddPicClickListener = OnAddPicClickListenerImpl(activity, PictureMimeType.ofAll(), adapter = adapter, resultListener = object : MyResultCallback(adapter) {
            override fun onResult(result: MutableList<LocalMedia>) {
                // Only the first picked item decides the limit. For example, a video first gives a
                // maximum of 1, and anything else gives 9. The limit is set before the result is
                // passed on.
                if (result.size > 0 && PictureMimeType.getMimeType(result[0].mimeType) == PictureMimeType.ofVideo())
                    adapter.setSelectMax(1)
                else adapter.setSelectMax(9)
                super.onResult(result)
                order_comment_pic.visibility = if (result.size == 0) View.GONE else View.VISIBLE
                order_comment_empty.visibility = if (result.size == 0) View.VISIBLE else View.GONE
            }
        })
        adapter.setOnItemClickListener(OnItemClickListener { _, position ->
            if (adapter.data.size > position) {
                val media = adapter.data[position]
                val mimeType = PictureMimeType.getMimeType(media.mimeType)
                when (mimeType) {
                    // Videos open in an external player, using androidQToPath when it is non-empty
                    // and path otherwise. Other media open a preview pager over the whole list,
                    // starting at the clicked position.
                    PictureMimeType.ofVideo() -> PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style).setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .externalPictureVideo(if (TextUtils.isEmpty(media.androidQToPath)) media.path else media.androidQToPath)
                    else -> PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style).setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(false).imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, adapter.data)
                }
            }
        })

        order_comment_pic.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        order_comment_pic.addItemDecoration(HorizontalSpacingItemDecoration1(dp2px(16), dp2px(8)))
        order_comment_pic.adapter = adapter

        // The cover thumbnail is 46dp. Glide applies the transforms in order, so the image is
        // centre-cropped first and the 4dp rounded corners fall on the cropped result.
        GlideArms.with(activity).load(order.coverPic).apply(RequestOptions().override(dp2px(46)).transform(CenterCrop(), RoundedCorners(dp2px(4)))).into(order_comment_product_pic)
        order_comment_product_name.text = order.pName

        // Lets deletions made inside the picture selector's preview reach the adapter through the
        // receiver.
        BroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")

        header_left.setOnClickListener { finish() }
        header_right.setOnClickListener {
            // The trim drops every character at or below a space from both ends. Whitespace-only
            // input becomes empty and is rejected.
            val content = order_comment_content.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.evaluation_not_been_added)
                return@setOnClickListener
            }
            // The UTF-16BE encoder writes no byte-order mark, and each ordinary character
            // takes 2 bytes. So 300 characters give 600 bytes and pass, and 301 give 602 and are
            // rejected. Characters outside the Basic Multilingual Plane take 4 bytes each.
            if (content.toByteArray(Charsets.UTF_16BE).size > 600) {
                showToast(R.string.max_300_word)
                return@setOnClickListener
            }
            // Clearing here stops a repeated submit from carrying stale imgUrl/videoUrl values
            // from an earlier attempt.
            map.clear()
            map["orderId"] = order.id
            // The checkbox is sent as 1 when checked and 0 otherwise.
            map["isDynamic"] = if (order_comment_copy_to_interaction.isChecked) 1 else 0
            map["content"] = content
            // score1 to score5 follow the design, value, material, packing and detail rating bars,
            // in that order. Each float rating is passed through removeZero as a string.
            map["score1"] = removeZero(order_comment_design_star.rating.toString())
            map["score2"] = removeZero(order_comment_value_star.rating.toString())
            map["score3"] = removeZero(order_comment_material_star.rating.toString())
            map["score4"] = removeZero(order_comment_packing_star.rating.toString())
            map["score5"] = removeZero(order_comment_detail_star.rating.toString())

            // Without media the map is posted directly and carries no imgUrl or videoUrl keys.
            if (adapter.data.size == 0) {
                comment(map)
            } else {
                OssService.startService(activity, picUpLoadBeans.apply {
                    clear()
                    adapter.data.forEach {
                        add(PicUpLoadBean().apply {
                            val mediaType = PictureMimeType.getMimeType(it.mimeType)
                            // Path preference: androidQToPath if present, then compressPath for
                            // compressed items, else the original path.
                            picPath = when {
                                !TextUtils.isEmpty(it.androidQToPath) -> it.androidQToPath
                                it.isCompressed -> it.compressPath
                                else -> it.path
                            }
                            // The remote name is placed under "video/dynamic" or "image/dynamic"
                            // by media type. getImageUrl/getVideoUrl later append it to the URL
                            // prefix.
                            serviceName = it.webDirs(activity, if (mediaType == PictureMimeType.ofVideo()) "video/dynamic" else "image/dynamic")
                            this.mediaType = mediaType
                            // Width and height are kept for the size suffix that getVideoUrl adds.
                            height = it.height
                            width = it.width
                        })
                    }
                })
                // The dialog is created once and reused. Showing is skipped while it is already
                // added, visible or being removed, so the same fragment is never added twice.
                if (progressDialog == null) progressDialog = MyProgressDialog.newInstance()
                if (progressDialog!!.isAdded || progressDialog!!.isVisible || progressDialog!!.isRemoving) return@setOnClickListener
                progressDialog!!.show(supportFragmentManager, "Dialog_Progress")
            }
        }

        order_comment_empty.setOnClickListener { adapter.onAddPicClickListener.onAddPicClick() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initData, so the receiver does not outlive the activity.
        BroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }

    /**
     * Receives the upload outcome. The dialog is dismissed only if it is showing, and the
     * reference is dropped so the next upload creates a fresh one.
     */
    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent) {
        if (progressDialog != null) {
            if (progressDialog!!.dialog != null && progressDialog!!.dialog!!.isShowing) progressDialog!!.dismiss()
            progressDialog = null
        }
        if (event.isSuccess) {
            map["imgUrl"] = getImageUrl()
            map["videoUrl"] = getVideoUrl()
            comment(map)
        } else showToast(event.errorMsg)
    }

    private fun getImageUrl(): String {
        val builder = StringBuilder()
        // Each non-video item adds the prefix plus its serviceName and a comma. For example, a and
        // b give "prefix/a,prefix/b" after the trailing comma is cut. With no images the result is
        // "".
        picUpLoadBeans.forEach { if (it.mediaType != PictureMimeType.ofVideo()) builder.append("https://oss-bucket.example/" + it.serviceName).append(",") }
        return if (builder.isEmpty()) "" else builder.substring(0, builder.length - 1)
    }

    private fun getVideoUrl(): String {
        val builder = StringBuilder()
        // Each video also gets a "?WxH" suffix. For example, width 720 and height 1280 give
        // ".../name?720x1280". Items are comma-joined as in getImageUrl.
        picUpLoadBeans.forEach { if (it.mediaType == PictureMimeType.ofVideo()) builder.append("https://oss-bucket.example/" + it.serviceName).append("?" + it.width + "x" + it.height).append(",") }
        return if (builder.isEmpty()) "" else builder.substring(0, builder.length - 1)
    }

    private fun comment(map: MutableMap<String, Any>) {
        // map { true } throws away the response body, so any emitted response counts as success
        // and finishes the activity. Errors go to ProgressSubscriber's handling. The lifecycle
        // binding ends the call with the activity.
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderCommentAddNew(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    override fun onNext(bool: Boolean) {
                        super.onNext(bool)
                        finish()
                    }
                })
    }
}
