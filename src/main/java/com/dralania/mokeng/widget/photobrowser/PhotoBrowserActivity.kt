/*
 * Shows a list of LocalMedia items as a swipeable, full-screen pager of zoomable PhotoViews. The
 * companion start methods put the list, the start index and an optional size list into the intent,
 * and onCreate reads them back. InnerAdapter loads each page with Glide. On a long press it offers
 * save or share, but only once write permission is held. Saving and the QQHelper shares run
 * LoadDataThread, which downloads the path into a new media store entry and posts the file path to
 * handler, whose what code picks the follow-up. The other share choices arrive as ShareEvent on
 * the EventBus tag "TAG_Share" and read currentdata, which is set when share is chosen from the
 * menu.
 */
package com.dralania.mokeng.widget.photobrowser

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.OnViewTapListener
import com.luck.picture.lib.photoview.PhotoView
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.event.ShareEvent
import com.dralania.mokeng.app.parseSuffix
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.mine.AppShareDialog
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.URL
import kotlinx.android.synthetic.main.activity_image_browser.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import pub.devrel.easypermissions.EasyPermissions

class PhotoBrowserActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Holds the latest thread started for a save or share; each new request replaces this
     * reference and leaves any earlier thread running on its own.
     */
    var loadDataThread: PhotoBrowserActivity.LoadDataThread? = null
    lateinit var data: List<LocalMedia>

    /**
     * Start page from the "position" extra, default 0; negative values become 0 when the pager is
     * positioned.
     */
    private var position = 0

    /**
     * Known sizes of the images, one entry per image in the order of data; an entry without a
     * width and height means the size is unknown.
     */
    private var ratio: List<LocalMedia>? = null
    /**
     * Lazy so the adapter, whose base constructor reads data.size, is only built at setAdapter in
     * onCreate, after data has been assigned.
     */
    private val mAdapter: InnerAdapter by lazy { InnerAdapter() }

    //保存图片所需的文件读写权限
    val mPerms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)


    /**
     * Item whose share was last chosen from the menu; without one, shareClick does nothing for
     * types 0, 1 and 4, and for types 2 and 3 starts a thread that returns at once on its null
     * path.
     */
    var currentdata: LocalMedia? = null

    /**
     * Every way of closing, including a tap on a page, plays the exit animation with no enter
     * animation for the screen beneath.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.picture_anim_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browser)
        ButterKnife.bind(this)
        // Registration is what lets shareClick receive "TAG_Share" events; onDestroy undoes it,
        // also on the early finish for an empty list.
        EventBus.getDefault().register(this)
        position = intent.getIntExtra("position", 0)
        data = intent.getSerializableExtra("previewSelectList") as List<LocalMedia>
        // Safe cast, so a missing size list leaves ratio null and every non-GIF image loads
        // without a size override.
        ratio = intent.getSerializableExtra("ratioList") as? List<LocalMedia>
        // An empty list closes the screen at once, and return keeps the pager from being set up.
        if (!::data.isInitialized || data.isEmpty()) {
            finish()
            return
        }
        view_pager.setAdapter(mAdapter)
        view_indicator.attachViewPager(view_pager)
        // A limit equal to the item count keeps every created page attached while swiping, so
        // images are not reloaded when the user swipes back.
        view_pager.setOffscreenPageLimit(data.size)
        // max clamps a negative index, e.g. -3 becomes page 0.
        view_pager.setCurrentItem(Math.max(position, 0))
        ImmersionBar.with(this).statusBarDarkFont(false).fitsLayoutOverlapEnable(true).init()
    }

    /**
     * EasyPermissions calls this when the request from a long press is refused; confirming the
     * dialog opens the system application-details settings screen for the package given in the
     * uri.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        MessageDialog.Builder(this)
                .setTitle("权限提示")
                .setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                        intent.data = uri
                        startActivity(intent)
                    }
                }).show()

    }

    /**
     * Granting does not resume the interrupted long press, so the toast asks the user to
     * long-press again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        showToast(this, "已授权，请长按重试")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Pages are PhotoViews; getCount reads data on each call, while the base class gets the size
     * once at construction.
     */
    inner class InnerAdapter : BaseCachedViewPagerAdapter<PhotoView>(data.size) {

        override fun getCount() = data.size

        /**
         * Each page zooms up to 4x, and a single tap anywhere on it closes the browser.
         */
        override fun onCreateView(container: ViewGroup, position: Int): PhotoView {
            return PhotoView(container.context).apply {
                setMaximumScale(4.0f)
                setZoomTransitionDuration(350)
                setOnViewTapListener(object : OnViewTapListener {
                    override fun onViewTap(view: View?, x: Float, y: Float) {
                        curView = view
                        this@PhotoBrowserActivity.finish()
                    }
                })
            }
        }


        /**
         * View of the page in front; updated when the pager settles on a page and by a tap just
         * before finishing.
         */
        var curView: View? = null

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            if (obj is View) {
                curView = obj
            }
        }


        /**
         * GIFs load as animations at a fixed 480x800 override with high priority and no disk
         * cache. Other images go through GlideArms, sized from ratio. Every page also gets the
         * long-press menu.
         */
        override fun onBindData(view: PhotoView, position: Int) {
            val media = data[position]
            if (PictureMimeType.isGif(media.mimeType)) {
                val options = RequestOptions().override(480, 800).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE)
                Glide.with(view).asGif().apply(options).load(data[position].path).into(view)
            } else {
                // An image whose size is known is loaded at that size.
                val size = ratio?.getOrNull(position)
                // A size entry of 1080x1920 gives override(1080, 1920); a missing entry or a zero
                // width or height uses plain options. thumbnail(0.1f) shows a tenth-size preview
                // first, and both listener methods return false, so Glide still sets the drawable
                // or handles the error itself.
                GlideArms.with(view).load(data[position].path)
                        .apply(if (size != null && size.width > 0 && size.height > 0) RequestOptions().override(size.width, size.height) else RequestOptions())
                        .dontAnimate().thumbnail(0.1f).addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }
                }).into(view)
            }

            view.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // Without permission it asks with request code 1, and the answer comes back
                    // through onRequestPermissionsResult; either way, returning true consumes the
                    // long press.
                    if (EasyPermissions.hasPermissions(this@PhotoBrowserActivity, *mPerms)) {
                        val builder = MenuDialog.Builder(this@PhotoBrowserActivity)
                                .setGravity(Gravity.CENTER)
                        val menuList = ArrayList<String>()
                        menuList.add(getString(R.string.save_picture))
                        menuList.add(getString(R.string.share_picture))

                        builder.setList(menuList)
                                .setListener(object : MenuDialog.OnListener<Any> {
                                    override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                                        // The chosen item is matched by its text against the same
                                        // string resources used to build the menu. Save downloads
                                        // the full path with code 200, while share stores the item
                                        // and opens AppShareDialog, whose choice returns as a
                                        // ShareEvent.
                                        if (data == getString(R.string.save_picture)) {
                                            loadDataThread = LoadDataThread(media.path, 200)
                                            loadDataThread?.start()
                                        } else if (data == getString(R.string.share_picture)) {
                                            currentdata = media
                                            AppShareDialog.newInstance().show(supportFragmentManager, "Dialog_App_Share")
                                        }
                                    }
                                }).show()
                    } else {
                        // 没有文件读写权限就去申请
                        EasyPermissions.requestPermissions(this@PhotoBrowserActivity, "需要文件读写权限", 1, *mPerms)
                    }
                    return true
                }
            })
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * all pages are recreated.
         */
        override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE

    }


    /**
     * One download per thread; a null path does nothing, and any exception escaping
     * showLoadingImage is only printed.
     */
    inner class LoadDataThread(private val path: String?, private val what: Int) : Thread() {

        override fun run() {
            try {
                if (null != path) {
                    showLoadingImage(path, what!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there with
     * the saved file path in obj. Code 200 rescans the file so it appears in the media store and
     * toasts its path for 2000 ms. Codes 500 and 600 pass the file to QQHelper with 2 and 1
     * respectively.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val path = msg.obj as String
            when (msg.what) {
                200 -> {
                    MediaScannerConnection.scanFile(this@PhotoBrowserActivity, arrayOf(path), null, null)
                    showToast(this@PhotoBrowserActivity, getString(R.string.picture_save_success) + "\n" + path, 2000)
                }
                500 -> {
                    QQHelper.shareImageToQQ(this@PhotoBrowserActivity, path, 2)
                }
                600 -> {
                    QQHelper.shareImageToQQ(this@PhotoBrowserActivity, path, 1)
                }
            }
        }
    }

    @SuppressWarnings("resource")
    fun showLoadingImage(urlPath: String, what: Int) {
        try {
            val suffix = urlPath.parseSuffix()
            val urlImage = if (what != 200) urlPath + "?x-oss-process=image/resize,w_100,h_100/quality,Q_50" else urlPath
            val url = URL(urlImage)
            // Only a gif suffix sets a mime type, e.g. "a.gif" gives "image/gif"; any other suffix
            // passes an empty string to MediaUtils.
            val outputUri = MediaUtils.createImageUri(this@PhotoBrowserActivity, "", if (suffix.equals("gif", true)) "image/$suffix" else "")
            val buffer = ByteArray(8192)
            var read: Int
            var ava = 0
            val start = System.currentTimeMillis()
            val input = BufferedInputStream(url.openStream())
            // Nested try/finally closes the output and then the input, even if the copy throws.
            try {
            val output = BufferedOutputStream(contentResolver.openOutputStream(outputUri!!))
            try {

            while (true) {
                read = input.read(buffer)
                if (read <= -1) {
                    break
                }
                output.write(buffer, 0, read)
                ava += read
                // Bytes per millisecond so far; coerceAtLeast(1L) keeps the divisor nonzero when
                // the first chunk arrives within a millisecond of start.
                val rate = ava / (System.currentTimeMillis() - start).coerceAtLeast(1L)
            }

            output.flush()
            } finally {
            output.close()
            }
            } finally {
                input.close()
            }

            val message = handler.obtainMessage()
            message.what = what!!
            // If no file path resolves for the new uri, it returns without a message, so no toast,
            // rescan or share follows.
            val filePath = PictureFileUtils.getPath(this@PhotoBrowserActivity, outputUri) ?: return
            message.obj = filePath
            handler.sendMessage(message)

        } catch (e: IOException) {
            showToast(this@PhotoBrowserActivity, getString(R.string.picture_save_error) + "\n" + e.message)
            e.printStackTrace()
        }
    }


    //region 分享
    @Subscriber(tag = "TAG_Share")
    fun shareClick(event: ShareEvent) {
        // Types 0, 1 and 4 hand the path straight to their helpers; types 2 and 3 download first
        // with codes 500 and 600, which handler turns into QQHelper calls.
        when (event.type) {
            0 -> {
                currentdata?.path?.let { WeiXinHelper.sharePicture(this@PhotoBrowserActivity, 0, it) }
            }
            1 -> {
                currentdata?.path?.let { WeiXinHelper.sharePicture(this@PhotoBrowserActivity, 1, it) }
            }
            2 -> {
                // QQ 分享需先把图片下载到本地
                LoadDataThread(currentdata?.path, 500).also { loadDataThread = it }.start()
            }
            3 -> {
                LoadDataThread(currentdata?.path, 600).also { loadDataThread = it }.start()
            }
            4 -> {
                currentdata?.path?.let { WeiBoHelper.sharePicture(this@PhotoBrowserActivity, it) }
            }
        }
    }
    //endregion


    companion object {
        @JvmStatic
        fun start(activity: Activity, localMedia: List<LocalMedia>, position: Int, ratio: List<LocalMedia>? = null) {
            // An empty list starts nothing, matching the check in onCreate. Both lists are cast to
            // Serializable, so callers must pass list types that implement it, such as ArrayList.
            if (localMedia.isEmpty()) {
                return
            }
            val intent = Intent(activity, PhotoBrowserActivity::class.java)
            intent.putExtra("previewSelectList", localMedia as Serializable)
            intent.putExtra("position", position)
            if (ratio != null) intent.putExtra("ratioList", ratio as Serializable)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.picture_anim_enter, 0)
        }

        @JvmStatic
        fun start(activity: Activity, localMedia: LocalMedia) {
            val list = ArrayList<LocalMedia>()
            list.add(localMedia)
            start(activity, list, 0)
        }
    }
}
