/*
 * Shows a swipeable, full-screen pager over a list of LocalMedia images passed in the launching
 * Intent, with a file-name caption and an "n/total" indicator for the current page. Long-pressing
 * a page opens a menu to save or share that image. Saving, and the two sharing paths that need a
 * local file, run LoadDataThread, which downloads the image into a new media-store entry and posts
 * the resulting path to the main-thread handler under a request code. Sharing first stores the
 * chosen item in currentdata; a later ShareEvent picks the target and reads that item.
 */
package com.dralania.mokeng.widget.photobrowser

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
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
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.widget.PreviewViewPager
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.event.ShareEvent
import com.dralania.mokeng.app.parseSuffix
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.mine.AppShareDialog
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.base.BaseDialog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.URL
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * The activity registers itself with EventBus in onCreate and unregisters in onDestroy, so
 * shareClick only receives events while it exists.
 */
class SkuBrowserActivity : AppCompatActivity() {

    private val mAdapter by lazy { InnerAdapter() }

    private var mPosition = 0
    //图片数据
    lateinit var data: List<LocalMedia>

    private var loadDataThread: LoadDataThread? = null

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so results posted from LoadDataThread are handled there.
     */
    private val handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // obj is always a non-null String here, because showLoadingImage returns without
            // sending when the path cannot be resolved.
            val path = msg.obj as String
            when (msg.what) {
                // 通知更新系统库
                200 -> {
                    // Scanning the new file makes it show up in media queries right away; code 200
                    // only comes from the save menu entry.
                    MediaScannerConnection.scanFile(this@SkuBrowserActivity, arrayOf(path), null, null)
                    showToast(this@SkuBrowserActivity, getString(R.string.picture_save_success) + "\n" + path, 2000)
                }
                // Codes 500 and 600 come from ShareEvent types 2 and 3; both pass the downloaded,
                // reduced copy to QQHelper and differ only in the last argument.
                500 -> {

                    QQHelper.shareImageToQQ(
                            this@SkuBrowserActivity,
                            path,
                            2
                    )
                }
                600 -> {
                    QQHelper.shareImageToQQ(
                            this@SkuBrowserActivity,
                            path,
                            1
                    )
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, localMedia: List<LocalMedia>, position: Int) {
            activity.run {

                activity.startActivity(Intent(this, SkuBrowserActivity::class.java)
                        .putExtra("previewSelectList", localMedia as Serializable)
                        .putExtra("position", position))

              overridePendingTransition(R.anim.picture_anim_enter, 0)
            }
        }

        @JvmStatic
        fun start(activity: Activity, localMedia: LocalMedia) {
            arrayListOf<LocalMedia>().apply {
                add(localMedia)
            }.run {
                start(activity, this, 0)
            }
        }
    }


    /**
     * Plays the exit animation that pairs with the enter animation set in start.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0,R.anim.picture_anim_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_browser)
        ButterKnife.bind(this)
        EventBus.getDefault().register(this)
        // Defaults to 0 when absent; it must be a valid index into data, since data[mPosition] is
        // read right below.
        mPosition = intent.getIntExtra("position", 0)
        data = intent.getSerializableExtra("previewSelectList") as List<LocalMedia>
        // An empty list finishes the activity at once, so the pager is never set up without items.
        if (this::data.isInitialized && data.isNotEmpty()) {
            if (data[mPosition].fileName.isNullOrBlank()) {
                findViewById<FontTextView>(R.id.tips)?.visibility = View.GONE
            } else {
                findViewById<FontTextView>(R.id.tips)?.visibility = View.VISIBLE
                findViewById<FontTextView>(R.id.tips).text = data[mPosition].fileName
            }
                updateTips()
                findViewById<PreviewViewPager>(R.id.view_pager).adapter = mAdapter
                // A limit equal to the list size keeps every page alive, so each image loads only
                // once; with 5 images, all 5 pages stay created.
                findViewById<PreviewViewPager>(R.id.view_pager).offscreenPageLimit = data.size
                findViewById<PreviewViewPager>(R.id.view_pager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
                    override fun onPageScrollStateChanged(state: Int) {
                    }
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }
                    override fun onPageSelected(position: Int) {
                        // Keeps mPosition in step with the visible page so updateTips reads the
                        // right item.
                        mPosition = position
                        updateTips()
                    }
                })
                // coerceAtLeast(0) turns a negative starting position into 0.
                findViewById<PreviewViewPager>(R.id.view_pager).currentItem = mPosition.coerceAtLeast(0)
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .fitsLayoutOverlapEnable(true)
                        .init()
        } else finish()
    }

    /**
     * Shows the current item's file name, or hides the caption when it is blank; the indicator is
     * only changed in the non-blank branch, hidden for a single item and otherwise set to 1-based
     * text, e.g. position 2 of 5 gives "3/5".
     */
    private fun updateTips() {
        if (data[mPosition].fileName.isNullOrBlank()) {
            findViewById<FontTextView>(R.id.tips)?.visibility = View.GONE
        } else {
            findViewById<FontTextView>(R.id.tips)?.visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.tips).text = data[mPosition].fileName
            findViewById<TextView>(R.id.view_indicator).visibility = if (data.size > 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.view_indicator).text = "${mPosition + 1}/${data.size}"
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The item count is read from data when the adapter is first used, after onCreate has assigned
     * the list.
     */
    inner class InnerAdapter : BaseCachedViewPagerAdapter<ImageView>(data.size) {

        private var curView: View? = null

        override fun getCount(): Int = data.size

        override fun onCreateView(container: ViewGroup, position: Int): ImageView =
                ImageView(container.context)

        /**
         * Records the view the pager reports as the current page.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            if (obj is View) {
                curView = obj
            }
        }

        /**
         * GIFs and other images take separate Glide paths; the long-press menu is attached to the
         * view in both cases.
         */
        override fun onBindData(view: ImageView, position: Int) {
            val media = data[position]
            if (PictureMimeType.isGif(media.mimeType)) {
                // GIFs are decoded at a fixed 480x800 size, at high priority and without disk
                // caching.
                val options = RequestOptions()
                        .override(480, 800)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                Glide.with(view)
                        .asGif()
                        .apply(options)
                        .load(data[position].path)
                        .into(view)
            } else {
                // A 10% thumbnail is shown first with animation turned off; both listener methods
                // return false, so Glide still applies the result or error to the view as usual.
                GlideArms
                        .with(view)
                        .load(data[position].path)
                        .dontAnimate()
                        .thumbnail(0.1f)
                        .addListener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any,
                                    target: Target<Drawable>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                        })
                        .into(view)

            }

            // Returning true consumes the long press; media is captured from this page, so the
            // menu acts on the pressed image.
            view.setOnLongClickListener {
                MenuDialog.Builder(this@SkuBrowserActivity)
                        .setGravity(Gravity.CENTER)
                        .setList(arrayListOf<String>().apply {
                            add(getString(R.string.save_picture))
                            add(getString(R.string.share_picture))
                        })
                        .setListener(object : MenuDialog.OnListener<Any> {
                            // The selected entry is matched by its label text against the same
                            // string resources used to build the list.
                            override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                                // 保存
                                if (data==getString(R.string.save_picture)) {
                                    loadDataThread = LoadDataThread(media.path, 200)
                                    loadDataThread?.start()
                                } else if (data==getString(R.string.share_picture)) {
                                    // Stored for shareClick, which reads it when a ShareEvent
                                    // arrives.
                                    currentdata = media
                                    AppShareDialog.newInstance().show(supportFragmentManager, "Dialog_App_Share")
                                }
                            }

                        })
                        .show()
                true
            }
        }

        /**
         * notify data change
         */
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }


    //分享事件相关
    inner class LoadDataThread constructor(private val path: String?, private val what: Int) : Thread() {
        /**
         * Any exception is caught here, so a failed download ends the thread without crashing; a
         * null path does nothing.
         */
        override fun run() {
            try {
                path?.let { showLoadingImage(it, what) }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Runs on LoadDataThread: copies the image at urlPath into a new media-store entry, then hands
     * the resolved path and request code to the handler.
     */
    fun showLoadingImage(urlPath: String, what: Int) {
        try {
            val ext = urlPath.parseSuffix()
            var imgUrl = urlPath
            // For every code other than 200 a resize query is appended, asking for a 100x100 copy
            // at quality 50, a much smaller file for sharing.
            if (what != 200) {//分享图片
                imgUrl = "$imgUrl?x-oss-process=image/resize,w_100,h_100/quality,Q_50"
            }
            val url = URL(imgUrl)
            // The new entry's MIME type is built from the URL's suffix; a null uri throws at the
            // !! below, which is not an IOException and so reaches run's catch.
            val uri = MediaUtils.createImageUri(this, "", "image/$ext")
            // 8 KB chunks are copied until read returns -1.
            val buffer = ByteArray(1024 * 8)
            var read: Int
            var send = 0
            var speed : Long = 0
            val startTime = System.currentTimeMillis()
            // use closes both streams even when a read or write throws.
            BufferedInputStream(url.openStream()).use { inb ->
            BufferedOutputStream(contentResolver.openOutputStream(uri!!)).use { outs ->
            read = inb.read(buffer)
            while (read > -1) {
                outs.write(buffer, 0, read)
                send += read
                // Bytes per millisecond, with the elapsed time raised to at least 1 to avoid
                // dividing by zero; 16384 bytes after 4 ms gives 4096.
                speed = (send / (System.currentTimeMillis() - startTime).coerceAtLeast(1))
                read = inb.read(buffer)
            }
            outs.flush()
            }
            }

            val msg = handler.obtainMessage()
            msg.what = what
            // If the path cannot be resolved, nothing is sent, so no toast, scan or share follows.
            msg.obj = PictureFileUtils.getPath(this, uri)?:return
            handler.sendMessage(msg)
        } catch (e: IOException) {
            showToast(this, getString(R.string.picture_save_error) + "\n" + e.message)
            e.printStackTrace()

        }

    }

    /**
     * Stays null until a share is chosen from the long-press menu.
     */
    private var currentdata :LocalMedia?=null
    /**
     * Only events posted with the tag "TAG_Share" arrive here.
     */
    @Subscriber(tag = "TAG_Share")
    fun shareClick(event: ShareEvent) {
        // Types 0, 1 and 4 share the original path directly and do nothing when currentdata is
        // null; types 2 and 3 download a reduced copy first, with a null path skipped in the
        // thread; other values are ignored.
        when (event.type) {
            0 -> currentdata?.path?.let { WeiXinHelper.sharePicture(this, 0, it) }
            1 -> currentdata?.path?.let { WeiXinHelper.sharePicture(this, 1, it) }
            2 -> {
                loadDataThread = LoadDataThread(currentdata?.path, 500)
                loadDataThread?.start()
            }
            3 -> {
                loadDataThread = LoadDataThread(currentdata?.path, 600)
                loadDataThread?.start()
            }
            4 -> currentdata?.path?.let { WeiBoHelper.sharePicture(this, it) }
        }
    }

}
