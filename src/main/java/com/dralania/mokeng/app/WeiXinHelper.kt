/*
 * Wraps the WeChat OpenSDK for login, payment, customer-service chat and sharing of web pages,
 * mini-program cards and pictures. Each public method builds its own IWXAPI from the fixed app id,
 * checks that WeChat is installed (pay skips this check), fills in one request object and sends
 * it, ignoring the boolean that sendReq returns. Shares that need an image go through url2Bitmap,
 * which loads the picture on an RxJava io thread, can add a white background or crop it to 5:4,
 * and hands the bitmap to a callback on the main thread. That callback scales a thumbnail,
 * recycles the source and passes the thumbnail to bmpToByteArray for JPEG bytes. doAuth writes
 * authState, which another component reads to match the login answer to its request.
 */
package com.dralania.mokeng.app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.dralania.mokeng.R
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.UUID
import kotlin.math.floor

object WeiXinHelper {

    /**
     * Used both to create every IWXAPI and to register in doAuth; pay sends payModel.appId in the
     * request instead.
     */
    private const val WCHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /** The state of the last login request. */
    @JvmStatic
    var authState: String? = null

    /**
     * Opens a WeChat customer-service chat only if WeChat is installed and reports an SDK level of
     * at least the given threshold; otherwise the user sees a toast.
     */
    @JvmStatic
    fun customerService(activity: Activity) {
        val api = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID)
        if (api.isWXAppInstalled) {
            if (api.wxAppSupportAPI >= 0x2800073A) {
                val req = WXOpenCustomerServiceChat.Req()
                req.corpId = "YOUR_CORP_ID"
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"
                api.sendReq(req)
            } else {
                showToast(activity, "微信暂不支持，请升级微信")
            }
        } else {
            showToast(activity, "尚未安装微信")
        }
    }

    /**
     * Starts a WeChat login that asks for user info; the app must be registered before sendReq, so
     * a failed registration stops with a toast.
     */
    @JvmStatic
    fun doAuth(activity: Activity) {
        val api: IWXAPI = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID, false)
        if (!api.isWXAppInstalled) {
            showToast(activity, "尚未安装微信")
            return
        }
        // 将应用的appId注册到微信
        if (!api.registerApp(WCHAT_APP_ID)) {
            showToast(activity, "注册微信失败")
            return
        }
        val req: SendAuth.Req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // A new state for each request; WXEntryActivity hands on only the answer that carries it.
        req.state = UUID.randomUUID().toString().also { authState = it }
        api.sendReq(req)
    }

    /**
     * Copies each field of the payment model into a PayReq unchanged; unlike the other methods it
     * does not check that WeChat is installed before sending.
     */
    @JvmStatic
    fun pay(activity: Activity, payModel: WeChatPayModel) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID)
        val request: PayReq = PayReq()
        request.appId = payModel.appId
        request.partnerId = payModel.partnerId
        request.prepayId = payModel.prepayId
        request.packageValue = payModel.packageValue
        request.nonceStr = payModel.nonceStr
        request.timeStamp = payModel.timeStamp
        request.sign = payModel.sign
        msgApi.sendReq(request)
    }

    /**
     * Shares a web-page link whose thumbnail is downloaded from imageUrl; platform is passed
     * straight through as the WeChat scene, so the caller picks chat, timeline and so on.
     */
    @JvmStatic
    fun shareToWeiXin(
        activity: Activity,
        title: String,
        description: String?,
        url: String,
        platform: Int,
        imageUrl: String,
        transaction: String
    ) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID, false)
        if (!msgApi.isWXAppInstalled) {
            showToast(activity, "尚未安装微信")
        } else {
            url2Bitmap(activity, imageUrl) { bmp ->
                val proObject = WXWebpageObject()
                proObject.webpageUrl = url
                val msg = WXMediaMessage(proObject)
                msg.title = title
                if (description != null) {
                    msg.description = description
                }
                // Scales to a 150x150 thumbnail first, because bmp is recycled on the next line
                // and cannot be read after that.
                val miniBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
                bmp.recycle()
                msg.thumbData =
                    bmpToByteArray(miniBmp)
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction(transaction)
                req.message = msg
                req.scene = platform
                msgApi.sendReq(req)
            }
        }
    }

    /**
     * Shares a mini-program card to a chat. A bitmap the caller supplies is used as given and
     * recycled here, so the caller must not use it afterwards; without one, imageUrl is
     * downloaded, optionally given a white background, and cropped to 5:4.
     */
    @JvmStatic
    fun shareToMiniWX(
        activity: Activity,
        path: String,
        title: String,
        url: String,
        imageUrl: String,
        transaction: String,
        whiteBg: Boolean = false,
        bitmap: Bitmap? = null
    ) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID, false)
        if (!msgApi.isWXAppInstalled) {
            showToast(activity, "尚未安装微信")
        } else {
            if (bitmap != null) {
                val proObject = WXMiniProgramObject()
                proObject.webpageUrl = url
                proObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
                proObject.userName = "gh_your_mini_program_id"
                proObject.path = path // 拉起小程序页面路径
                val msg = WXMediaMessage(proObject)
                // The title is cut to its first 50 characters, so a 60-character title keeps
                // characters 0 to 49.
                msg.title = if (title.length > 50) title.substring(0, 50) else title
                // 400x320 keeps the 5:4 ratio that the crop in url2Bitmap also produces.
                val miniBmp = Bitmap.createScaledBitmap(bitmap, 400, 320, true)
                bitmap.recycle()
                msg.thumbData =
                    bmpToByteArray(miniBmp)
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction(transaction)
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                msgApi.sendReq(req)
            } else {
                url2Bitmap(
                    activity,
                    imageUrl,
                    whiteBg,
                    true
                ) { bmp ->
                    val proObject = WXMiniProgramObject()
                    proObject.webpageUrl = url
                    proObject.miniprogramType =
                        WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
                    proObject.userName = "gh_your_mini_program_id"
                    proObject.path = path // 拉起小程序页面路径
                    val msg = WXMediaMessage(proObject)
                    msg.title =
                        if (title.length > 50) title.substring(0, 50) else title
                    // 300x240 is 5:4, matching the crop requested with crop = true above, so the
                    // image is scaled without distortion.
                    val miniBmp = Bitmap.createScaledBitmap(bmp, 300, 240, true)
                    bmp.recycle()
                    msg.thumbData =
                        bmpToByteArray(miniBmp)
                    val req = SendMessageToWX.Req()
                    req.transaction = buildTransaction(transaction)
                    req.message = msg
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    msgApi.sendReq(req)
                }
            }
        }
    }

    /**
     * Shares a mini-program card whose image comes from the same url used as the card's
     * webpageUrl, stretched over the background picture by getBitmap.
     */
    @JvmStatic
    fun shareToMiniWX(
        activity: Activity,
        path: String,
        title: String,
        url: String,
        transaction: String
    ) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID, false)
        if (!msgApi.isWXAppInstalled) {
            showToast(activity, "尚未安装微信")
        } else {
            url2Bitmap(
                activity,
                url
            ) { bmp ->
                val bmp = getBitmap(activity, bmp)
                val proObject = WXMiniProgramObject()
                proObject.webpageUrl = url
                proObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
                proObject.userName = "gh_your_mini_program_id"
                proObject.path = path // 拉起小程序页面路径
                val msg = WXMediaMessage(proObject)
                msg.title = if (title.length > 50) title.substring(0, 50) else title
                val miniBmp = Bitmap.createScaledBitmap(bmp, 300, 240, true)
                bmp.recycle()
                msg.thumbData =
                    bmpToByteArray(miniBmp)
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction(transaction)
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession
                msgApi.sendReq(req)
            }
        }
    }

    /**
     * 分享图片到微信
     */
    @JvmStatic
    fun sharePicture(activity: Activity, platform: Int, imageUrl: String) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID, false)
        if (!msgApi.isWXAppInstalled) {
            showToast(activity, "尚未安装微信")
        } else {
            url2Bitmap(activity, imageUrl) { bmp ->
                val msg = WXMediaMessage()
                msg.mediaObject = WXImageObject(bmp)
                val miniBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true)
                bmp.recycle()
                msg.thumbData = bmpToByteArray(miniBmp)
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("img")
                req.message = msg
                req.scene = platform
                msgApi.sendReq(req)
            }
        }
    }

    /**
     * Same as the other sharePicture but with a bitmap in memory; the caller's bitmap is recycled
     * here once the thumbnail is made.
     */
    @JvmStatic
    fun sharePicture(activity: Activity, platform: Int, bitmap: Bitmap) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, WCHAT_APP_ID, false)
        if (!msgApi.isWXAppInstalled) {
            showToast(activity, "尚未安装微信")
        } else {
            val msg = WXMediaMessage()
            msg.mediaObject = WXImageObject(bitmap)
            val miniBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
            bitmap.recycle()
            msg.thumbData = bmpToByteArray(miniBmp)
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("img")
            req.message = msg
            req.scene = platform
            msgApi.sendReq(req)
        }
    }

    /**
     * 将bitmap转为RGB_565格式后压缩为JPEG字节数组，传入的bitmap会被回收
     *
     * @param bmp
     * @return
     */
    @JvmStatic
    private fun bmpToByteArray(bmp: Bitmap): ByteArray {
        var width = bmp.getWidth()
        var height = bmp.getHeight()

        //创建一个同样大小的RGB_565格式bitmap
        val rgb565Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

        val canvas = Canvas(rgb565Bitmap)
        while (true) {
            //将原bitmap画到565格式的bitmap上
            canvas.drawBitmap(bmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null)

            //回收老的bitmap
            bmp.recycle()

            //进行压缩
            val output = ByteArrayOutputStream()
            // Quality 100 is the highest JPEG setting, so only the drop to RGB_565 and the JPEG
            // format shrink the data.
            rgb565Bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
            rgb565Bitmap.recycle()

            val result = output.toByteArray()
            try {
                output.close()
                return result
            } catch (e: Exception) {
                // 关闭失败时以新的尺寸重新绘制
                width = bmp.getHeight()
                height = bmp.getHeight()
            }
        }
    }

    /**
     * Every caller here passes a non-null value, so the timestamp branch is not reached by them.
     */
    @JvmStatic
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type
    }

    /**
     * Shortcut for the full overload with no white background and no crop.
     */
    @JvmStatic
    private fun url2Bitmap(
        context: Context,
        imageUrl: String,
        callback: (imageBitmap: Bitmap) -> Unit
    ) {
        url2Bitmap(context, imageUrl, false, false, callback)
    }

    /**
     * Loads the image on an io thread and calls the callback on the main thread; any exception
     * thrown while loading, such as a bad URL or a network error, goes to the error handler and is
     * shown as a toast instead of reaching the callback.
     */
    @JvmStatic
    private fun url2Bitmap(
        context: Context,
        imageUrl: String,
        whiteBg: Boolean,
        crop: Boolean,
        callback: (imageBitmap: Bitmap) -> Unit
    ) {
        Observable.create<Bitmap> { emitter ->
            var bmp: Bitmap? = getLocalOrNetBitmap(imageUrl)
            // If the stream cannot be decoded the app launcher icon is used, so a share still goes
            // out with some thumbnail.
            if (bmp == null) bmp =
                BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)!!

            if (whiteBg) {
                val colorId = Color.parseColor("#FFFFFF")
                bmp = drawBg4Bitmap(colorId, bmp)
            }
            // Center-crops to 5:4. For 1000x500 the ratio 0.5 is not above 0.8, so the target is
            // 625x500 and the sides are trimmed; for 400x600 the ratio 1.5 gives 400x320 and the
            // top and bottom are trimmed.
            if (crop) {
                val maxWidth = bmp.width
                val maxHnight = bmp.height
                val rate = maxHnight.toFloat() / maxWidth
                bmp = drawWXMiniBitmap(
                    bmp,
                    if (rate > 0.8) bmp.width else floor(1.25 * bmp.height).toInt(),
                    if (rate > 0.8) floor((0.8 * bmp.width)).toInt() else bmp.height
                )
            }
            // Only one value is emitted; onComplete is never called.
            emitter.onNext(bmp!!)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap ->
                callback(bitmap)
            }, { e ->
                showToast(context, e.localizedMessage)
            })
    }

    /**
     * Decode bitmap from url
     * @param imageUrl
     * @return
     */
    @JvmStatic
    fun getLocalOrNetBitmap(imageUrl: String): Bitmap? {
        // java.net.URL opens the stream for both network and local file URLs; a malformed URL or a
        // failed read throws instead of returning null.
        val url = URL(imageUrl)
        val input = url.openStream()
        // Returns null when the bytes are not an image that BitmapFactory can decode.
        val myBitmap = BitmapFactory.decodeStream(input)
        input.close()
        return myBitmap
    }

    /**
     * Fills a same-sized bitmap with the color and draws the original on top, so transparent
     * pixels of the original take on that color.
     */
    @JvmStatic
    private fun drawBg4Bitmap(color: Int, orginBitmap: Bitmap): Bitmap {
        val paint = Paint()
        paint.color = color

        val bitmap = Bitmap.createBitmap(
            orginBitmap.width,
            orginBitmap.height, orginBitmap.config
        )
        val canvas = Canvas(bitmap)
        canvas.drawRect(
            0F, 0F, orginBitmap.width.toFloat()
            , orginBitmap.height.toFloat(), paint
        )
        canvas.drawBitmap(orginBitmap, 0F, 0F, paint)
        return bitmap
    }

    /**
     * Draws the original centered on a new w×h canvas; when the original is larger, the offsets
     * are negative and the edges fall outside, which gives the crop. For 1000 wide into 625 the x
     * offset is -187.5.
     */
    @JvmStatic
    private fun drawWXMiniBitmap(orginBitmap: Bitmap, w: Int, h: Int): Bitmap {
        val desBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(desBitmap)
        val paint = Paint()
        canvas.drawBitmap(desBitmap, 0F, 0F, paint)
        canvas.drawBitmap(
            orginBitmap,
            (w - orginBitmap.width) / 2F, (h - orginBitmap.height) / 2F, paint
        )
        canvas.save()
        canvas.restore()
        return desBitmap
    }

    /**
     * Stretches the given bitmap over the whole bg_xcx_alliance background, so any difference in
     * aspect ratio distorts the image instead of cropping it.
     */
    @JvmStatic
    fun getBitmap(context: Context, bitmap: Bitmap): Bitmap {
        val paint = Paint()
        var mBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.bg_xcx_alliance)
        // The decoded resource may be immutable, and Canvas needs a mutable bitmap, so a mutable
        // ARGB_8888 copy is drawn on.
        mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(mBitmap)
        canvas.drawBitmap(mBitmap, 0F, 0F, paint)

        val w = mBitmap.width.toFloat()
        val h = mBitmap.height.toFloat()
        canvas.drawBitmap(bitmap, null, RectF(0F, 0F, w, h), paint)
        canvas.save()
        canvas.restore()
        return mBitmap
    }
}
