/*
 * Shares text, images and videos to Weibo from an activity. Public share methods build a
 * WeiboMultiMessage. When the media is remote, url2Bitmap or url2Uri first fetches it on an IO
 * thread, and the share continues in a callback on the main thread. Each share creates and
 * registers a new IWBAPI and stores it in mWBAPI, which getWbApi exposes. mWBAPI stays null until
 * the first share starts and is replaced by every later one.
 */
package com.dralania.mokeng.app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri

import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.tools.MediaUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.net.URL

import kotlin.jvm.JvmStatic

object WeiBoHelper {
    /**
     * Holds the IWBAPI from the most recent share call; it is null before the first share and
     * replaced on every share.
     */
    private var mWBAPI: IWBAPI? = null

    /**
     * Shares a title and link, plus the first image of iconUrl when the list is not empty; later
     * entries are ignored. With an empty list the message is sent at once, otherwise only after
     * the image has loaded.
     */
    @JvmStatic
    fun shareDynamicToWeiBo(activity: Activity, url: String, title: String, iconUrl: MutableList<String>) {
        val weiboMessage = WeiboMultiMessage()
        val textMessage = TextObject()
        // The text is the title, a newline, then the link followed by a fixed attribution suffix.
        textMessage.text = "$title\n$url（分享自 @示例账号）"
        weiboMessage.textObject = textMessage

        // In the image branch this instance is replaced by a new one inside the callback before
        // sharing.
        mWBAPI = WBAPIFactory.createWBAPI(activity)
        mWBAPI?.registerApp(activity, AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://app.example/", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"))
        mWBAPI?.setLoggerEnable(true)

        if (iconUrl.isEmpty()) {
            mWBAPI?.shareMessage(activity, weiboMessage, false)
        } else {
            // The callback runs on the main thread. A null image becomes the launcher icon, so the
            // share still happens. If loading throws, a toast is shown and nothing is shared.
            url2Bitmap(activity, iconUrl[0]) { bitmap ->
                val imageMessage = ImageObject()
                imageMessage.setImageData(bitmap)
                weiboMessage.imageObject = imageMessage

                mWBAPI = WBAPIFactory.createWBAPI(activity)
                mWBAPI?.registerApp(activity, AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://app.example/", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"))
                mWBAPI?.setLoggerEnable(true)
                mWBAPI?.shareMessage(activity, weiboMessage, false)
            }
        }
    }

    /**
     * Downloads the video into a new local media Uri first; the message is built and sent only
     * once that copy exists.
     */
    @JvmStatic
    fun shareDynamicToWeiBo(activity: Activity, url: String, title: String, videoUrl: String) {
        url2Uri(activity, videoUrl) { uri ->
            val weiboMessage = WeiboMultiMessage()
            val textMessage = TextObject()
            textMessage.text = "$title\n$url（分享自 @示例账号）"
            weiboMessage.textObject = textMessage

            val videoMessage = VideoSourceObject()
            // videoPath takes the local content Uri, not the remote videoUrl.
            videoMessage.videoPath = uri
            weiboMessage.videoSourceObject = videoMessage

            mWBAPI = WBAPIFactory.createWBAPI(activity)
            mWBAPI?.registerApp(activity, AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://app.example/", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"))
            mWBAPI?.setLoggerEnable(true)
            mWBAPI?.shareMessage(activity, weiboMessage, false)
        }
    }

    /**
     * Loads a remote image and hands it to the Bitmap overload. URLs on the media host that are
     * not video snapshots are loaded after removeSuffix is applied and a fixed marker is appended.
     * Other URLs load unchanged.
     */
    @JvmStatic
    fun sharePicture(activity: Activity, imageUrl: String) {
        url2Bitmap(activity, if (imageUrl.startsWith("https://media.example/", true) && !imageUrl.contains("video/snapshot"))  imageUrl.removeSuffix() + "_androidshuiyin" else imageUrl){
            bitmap -> sharePicture(activity, bitmap)
        }
    }

    /**
     * Shares a bitmap with a fixed download link as its text; unlike the dynamic overloads it
     * carries no title.
     */
    @JvmStatic
    fun sharePicture(activity: Activity, bitmap: Bitmap) {
        val weiboMessage = WeiboMultiMessage()

        val textMessage = TextObject()
        textMessage.text = "\nhttps://download.example/skip.html（分享自 @示例账号）"
        weiboMessage.textObject = textMessage

        val imageMessage = ImageObject()
        imageMessage.setImageData(bitmap)
        weiboMessage.imageObject = imageMessage


        mWBAPI = WBAPIFactory.createWBAPI(activity)
        mWBAPI?.registerApp(activity, AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://app.example/", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"))
        mWBAPI?.setLoggerEnable(true)
        mWBAPI?.shareMessage(activity, weiboMessage, false)
    }

    /**
     * Streams fileUrl into a new video entry on an IO thread, then passes that Uri to callback on
     * the main thread. The MIME type is video/ followed by the suffix parsed from the URL.
     */
    @JvmStatic
    private fun url2Uri(context: Activity, fileUrl: String, callback: (Uri) -> Unit) {

        Observable.create(ObservableOnSubscribe<Uri> { emitter ->
            val url = URL(fileUrl)

            val savedUri = MediaUtils.createVideoUri(context, "", "video/${fileUrl.parseSuffix()}")
            // Without a target Uri the stream ends with an error, and callback is never called.
            if (savedUri == null) {
                emitter?.onError(java.lang.Exception("Uri生成失败"))
                return@ObservableOnSubscribe
            }
            // Copies in 8 KB chunks until read returns -1. use closes both streams even if the
            // copy throws.
            val bytes = ByteArray(8192)
            var len: Int
            var total = 0
            val startTime = System.currentTimeMillis()
            val input = BufferedInputStream(url.openStream())
            input.use {
            val output = BufferedOutputStream(context.contentResolver.openOutputStream(savedUri))
            output.use {
            len = input.read(bytes)
            while (len > -1) {
                output.write(bytes, 0, len)
                total += len
                val elapsed = System.currentTimeMillis() - startTime
                val speed = if (elapsed > 0) total / elapsed else 0L
                len = input.read(bytes)
            }
            output.flush()
            }
            }
            // Emitted only after both streams are closed, so callback receives a fully written
            // file.
            emitter?.onNext(savedUri)
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProgressSubscriber<Uri>(context, ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()) {
                    override fun onNext(t: Uri) {
                        super.onNext(t)
                        callback(t)
                    }
                })

    }

    /**
     * Shorthand for loading without a white background.
     */
    @JvmStatic
    private fun url2Bitmap(context: Context, imageUrl: String, callback: (Bitmap) -> Unit) = url2Bitmap(context, imageUrl, false, callback)

    /**
     * Loads a bitmap on an IO thread and delivers it to callback on the main thread; errors show a
     * toast instead. With whiteBg true the image is drawn over white, which fills its transparent
     * pixels.
     */
    @JvmStatic
    private fun url2Bitmap(context: Context, imageUrl: String, whiteBg: Boolean, callback: (Bitmap) -> Unit) {
        Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            var bitmap = WeiXinHelper.getLocalOrNetBitmap(imageUrl)
            if (bitmap == null) {
                // A null result falls back to the launcher icon, so callback still receives a
                // bitmap.
                bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)!!
            }
            if (whiteBg) {
                bitmap = drawBg4Bitmap(Color.parseColor("#FFFFFF"), bitmap)
            }
            emitter?.onNext(bitmap)
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback(it)
                }, {
                    showToast(context, it.localizedMessage)
                })
    }

    /**
     * Returns a new bitmap with the same size and config. The whole area is filled with color,
     * then the original is drawn on top at the origin. For example, a 100×50 image with
     * transparent corners becomes a 100×50 image whose corners are filled with color.
     */
    @JvmStatic
    private fun drawBg4Bitmap(color: Int, orginBitmap: Bitmap): Bitmap {
        val paint = Paint()
        paint.color = color
        //创建一个空的bitmap作为画布，长宽和需要绘制的背景的图片是一样的
        val bitmap = Bitmap.createBitmap(orginBitmap.width, orginBitmap.height, orginBitmap.config)
        val canvas = Canvas(bitmap)
        //将画布铺满指定的颜色
        canvas.drawRect(0f, 0f, orginBitmap.width.toFloat(), orginBitmap.height.toFloat(), paint)
        //将需要绘制的图片绘制到画布中
        canvas.drawBitmap(orginBitmap, 0f, 0f, paint)
        return bitmap
    }

    /**
     * Returns the IWBAPI from the latest share, or null if no share has run yet.
     */
    @JvmStatic
    fun getWbApi(): IWBAPI? {
        return mWBAPI
    }
}
