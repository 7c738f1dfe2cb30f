/*
 * Screen for writing a reply to a target. It reads its routed extras, lets the user pick images or
 * videos into a three-column grid, and submits the reply through the presenter's replyAdd. With no
 * media, a tap on the header corner sends the field map at once. With media, that tap fills
 * picUpLoadBeans, starts OssService and shows a progress dialog; uploadEvent later dismisses the
 * dialog and sends the same fields plus joined image and video URLs built from those beans. The
 * preview-delete receiver is registered in initData and unregistered in onDestroy.
 */
package com.dralania.mokeng.module.reply

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.di.component.AppComponent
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
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.pictureselector.BroadcastReceiverImpl
import com.dralania.mokeng.app.pictureselector.GlideEngine
import com.dralania.mokeng.app.pictureselector.GridImageAdapter
import com.dralania.mokeng.app.pictureselector.MyResultCallback
import com.dralania.mokeng.app.pictureselector.OnAddPicClickListenerImpl
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.app.webDirs
import com.dralania.mokeng.module.reply.di.DaggerReplyNewComponent
import com.dralania.mokeng.module.reply.di.ReplyNewContract
import com.dralania.mokeng.module.reply.di.ReplyNewPresenter
import com.dralania.mokeng.widget.MsgEditText
import com.dralania.mokeng.widget.MyProgressDialog

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.reply_activity_new.*

import org.simple.eventbus.Subscriber

/**
 * 回复发帖
 */
@Route(path = "/PAGE/product/reply/new1")
class ReplyNewActivity : MySupportActivity<ReplyNewPresenter>(), ReplyNewContract.View {
    /**
     * The grid, the broadcast receiver, the result callback and the add-picture listener all share
     * this one adapter, so a change made through any of them shows in the same list.
     */
    private val adapter by lazy { GridImageAdapter(activity) }
    /**
     * Bound to the same adapter, so a deletion broadcast from the preview screen updates this
     * grid.
     */
    private val broadcastReceiver by lazy { BroadcastReceiverImpl(adapter) }
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type = 0
    /**
     * Required: when this is null or empty, initData shows an error and closes the screen.
     */
    @JvmField
    @Autowired(name = "KEY_ID")
    var targetId: String? = null
    @JvmField
    @Autowired(name = "KEY_NAME")
    var content: String? = null
    /**
     * Preselected media; when present it replaces the adapter's list on start.
     */
    @JvmField
    @Autowired(name = "KEY_LIST")
    var mLocalMedia: List<LocalMedia>? = null
    /**
     * A value of 2 adds an at-span for the replied user and sends "pId" with the reply.
     */
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var level = 0 //等级
    /**
     * Supplies the userName and userId for that at-span.
     */
    @JvmField
    @Autowired(name = "KEY_OTHER")
    var reply: Reply? = null //回复
    /**
     * Sent as "protoId" only when it is not blank.
     */
    @JvmField
    @Autowired(name = "KEY_URL")
    var protoId: String? = null
    /**
     * Filled on each media submit and read again in uploadEvent to build the URL fields, so it
     * links the two steps.
     */
    private val picUpLoadBeans by lazy { mutableListOf<PicUpLoadBean>() }

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        // Builds the Dagger component with this view and injects the presenter that replyAdd is
        // called on.
        DaggerReplyNewComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.reply_activity_new
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Guards the later submit steps, which rely on a target id.
        if (TextUtils.isEmpty(targetId)) {
            showMessage(getString(R.string.params_error))
            killMyself()
            return
        }
        mLocalMedia?.run {
            adapter.list = this
            adapter.notifyDataSetChanged()
        }
        val mimeType = PictureMimeType.ofAll()
        val listener: OnResultCallbackListener<LocalMedia> = MyResultCallback(adapter)
        adapter.setOnAddPicClickListener(OnAddPicClickListenerImpl(activity, mimeType, 0, adapter, listener))
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Ignores clicks on positions past the data, such as the add-picture cell.
                if (adapter.data.size > position) {
                    val media = adapter.data[position]
                    when (PictureMimeType.getMimeType(media.mimeType)) {
                        // A video plays in the external player, using androidQToPath when it is
                        // set and path otherwise.
                        PictureConfig.TYPE_VIDEO -> {
                            PictureSelector.create(activity)
                                    .themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                                    .externalPictureVideo(if (TextUtils.isEmpty(media.androidQToPath)) media.path else media.androidQToPath)
                        }
                        else -> {
                            // Any other media opens the full-screen preview at the clicked
                            // position over the whole list.
                            PictureSelector.create(activity)
                                    .themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(adapter.onAddPicClickListener.pictureStyle)
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(false)
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, adapter.data)
                        }
                    }
                }
            }
        })
        // Three columns, with 15dp spacing converted to pixels.
        reply_new_pic.layoutManager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        reply_new_pic.addItemDecoration(GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 15f), false))
        reply_new_pic.adapter = adapter
        if (level == 2) {
            reply_new_content.addAtSpan(
                    getString(R.string.reply) + "：", reply?.userName, reply?.userId.toString() + ""
            )
        }
        content?.run {
            // Appended after any at-span, so prefilled text follows the reply prefix.
            reply_new_content.text?.append(this)
        }
        // Deleting an item in the preview sends this action, and the receiver refreshes the grid.
        BroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position") //删除预览图片刷新当前列表用
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData.
        BroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
    }


    @OnClick(R.id.header_left, R.id.header_corner)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.header_corner -> //发布回复
                if (TextUtils.isEmpty(reply_new_content!!.text.toString().trim())) {
                    showMessage(getString(R.string.comment_not_been_added))
                } else {
                    // No media selected, so the reply is sent at once and no upload takes place.
                    if (adapter.data.size == 0) {
                        mPresenter?.run {
                            val map = LinkedHashMap<String, Any>()
                            targetId?.run { map["targetId"] = this }
                            map["content"] = reply_new_content.content()
                            map["type"] = type
                            map["level"] = level
                            if (level == 2) map["pId"] = reply_new_content.userIdString
                            protoId?.run { if (!this.isBlank()) map["protoId"] = this }
                            replyAdd(map)
                        }
                    } else {
                        // Cleared first so a repeated submit does not add the earlier beans a
                        // second time.
                        picUpLoadBeans.clear()
                        adapter.data.forEach {
                            val mediaType = PictureMimeType.getMimeType(it.mimeType)
                            // Path order: androidQToPath, then compressPath when compressed, else
                            // the original path.
                            val path = (when {
                                !TextUtils.isEmpty(it.androidQToPath) -> it.androidQToPath
                                it.isCompressed -> it.compressPath
                                else -> it.path
                            })
                            picUpLoadBeans.add(PicUpLoadBean().apply {
                                picPath = path
                                // The remote name is built under a "video/reply" or "image/reply"
                                // folder; getImageUrl and getVideoUrl later add it to their URLs.
                                serviceName = it.webDirs(activity, if (mediaType == PictureConfig.TYPE_VIDEO) "video/reply" else "image/reply")
                                this.mediaType = mediaType
                                height = it.height
                                width = it.width
                            })
                        }
                        OssService.startService(activity, picUpLoadBeans)
                        // Reuses the dialog and shows it only when it is not already added,
                        // visible or being removed, so a second tap does not open it twice.
                        if (progressDialog == null) progressDialog = MyProgressDialog.newInstance()
                        progressDialog!!.run { if (!isAdded && !isVisible && !isRemoving) show(supportFragmentManager, "Dialog_Progress") }
                    }
                }
        }
    }

    private var progressDialog: MyProgressDialog? = null

    /**
     * Runs when an UploadEvent is posted under the tag "TAG_Upload".
     */
    @Subscriber(tag = "TAG" + "_Upload")
    fun uploadEvent(event: UploadEvent) {
        if (progressDialog != null) {
            // The dialog is dismissed and set to null, so the next submit creates a new one.
            progressDialog!!.run { if (null != dialog && dialog!!.isShowing) dismiss() }
            progressDialog = null
        }

        if (event.isSuccess) {
            mPresenter?.run {
                val map = LinkedHashMap<String, Any>()
                // Unlike the no-media path, a blank targetId is left out here.
                targetId?.run { if (!this.isBlank()) map["targetId"] = this }
                map["content"] = reply_new_content.content()
                // Both URL fields are added only when beans exist; either can be an empty string
                // when all media are of one kind.
                if (picUpLoadBeans.size > 0) {
                    map["imgUrl"] = getImageUrl()
                    map["videoUrl"] = getVideoUrl()
                }
                map["type"] = type
                map["level"] = level
                if (level == 2) map["pId"] = reply_new_content.userIdString
                protoId?.run { if (!this.isBlank()) map["protoId"] = this }
                replyAdd(map)
            }
        } else {
            // On failure the beans are kept, but the next submit clears and rebuilds them.
            showMessage(event.errorMsg)
        }
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    override fun killMyself() {
        finish()
    }

    /**
     * Joins the URL prefix and serviceName of each non-video bean with commas and then drops the
     * trailing comma. For beans named a and b the result is "<prefix>a,<prefix>b"; with no images
     * it is "".
     */
    private fun getImageUrl(): String {
        val builder: StringBuilder = StringBuilder()
        picUpLoadBeans.forEach {
            if (it.mediaType != PictureConfig.TYPE_VIDEO) {
                builder.append("https://media-bucket.example/" + it.serviceName).append(",")
            }
        }
        return if (builder.length == 0) "" else builder.substring(0, builder.length - 1)
    }

    /**
     * Same joining as getImageUrl, but for videos only, and each entry ends with "?widthxheight".
     * A 1280×720 video named v gives "<prefix>v?1280x720".
     */
    private fun getVideoUrl(): String {
        val builder: StringBuilder = StringBuilder()
        picUpLoadBeans.forEach {
            if (it.mediaType == PictureConfig.TYPE_VIDEO) {
                builder.append("https://media-bucket.example/" + it.serviceName)
                builder.append("?" + it.width + "x" + it.height).append(",")
            }
        }
        return if (builder.length == 0) "" else builder.substring(0, builder.length - 1)
    }
}
