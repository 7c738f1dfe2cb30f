/*
 * Signs outgoing HTTP requests and stamps them with app, user and device headers before they are
 * sent, while responses pass through unchanged. onHttpRequestBefore collects the query or form
 * parameters, adds the app id, the secret and a timestamp in seconds, then sends the map's
 * signature and that same timestamp as headers. The oaid field is filled only through the
 * OnSupport callback, so requests sent before that callback fires carry no oaid header.
 */
package com.dralania.mokeng.app.config.applyOptions

import android.content.Context
import android.os.Build

import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.jess.arms.http.GlobalHttpHandler
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.SignUtil

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class MyGlobalHttpHandler(private val mContext: Context) : GlobalHttpHandler, IIdentifierListener {
    private var initFlag = false
    private var oaid: String? = null
    private var imeiString: String? = null
    private var netType = 0
    private var androidID: String? = null
    override fun onHttpRequestBefore(chain: Interceptor.Chain, request: Request): Request {
        // The request parameter is not used; collecting parameters and rebuilding both start from
        // chain.request().
        val request1: Request = chain.request()
        // collect all request parameters for the signature
        val map = HashMap<String, String?>()
        // Only GET query parameters and POST form fields are signed; any other method, or a POST
        // whose body is not a FormBody, adds just the appid, appSecret and timeStamp entries
        // below.
        if ("GET" == request1.method()) {
            val url: HttpUrl = request1.url().newBuilder().build()
            val keys: Set<String> = url.queryParameterNames()
            for (key in keys) {
                map[key] = url.queryParameter(key)
            }
        } else if ("POST" == request1.method()) {
            // The form is copied with its encoded names and values and then read back through name
            // and value, which decode them, so the signature covers the decoded text.
            val builder = FormBody.Builder()
            if (request1.body() is FormBody) {
                val formBody = request1.body() as FormBody?
                val size = formBody!!.size()
                for (i in 0 until size) {
                    builder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i))
                }
            }
            val formBody = builder.build()
            val size = formBody.size()
            for (i in 0 until size) {
                val key = formBody.name(i)
                map[key] = formBody.value(i)
            }
        }
        // Seconds since the epoch, e.g. 12345678 ms becomes "12345"; the same string is signed and
        // sent in the timeStamp header, so the two match.
        val timeStamp = (System.currentTimeMillis() / 1000).toString() + ""
        map["appid"] = "YOUR_APP_ID"
        // The secret goes into the signed map only and is not sent as a header.
        map["appSecret"] = "YOUR_APP_SECRET"
        map["timeStamp"] = timeStamp
        val builder: Request.Builder = request1.newBuilder()
        // Keeps the original method and body, so adding the signature leaves the content the
        // server receives unchanged.
        builder.method(request1.method(), request1.body())
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request would be sent twice.
        builder.addHeader("appid", "YOUR_APP_ID")
        builder.addHeader("timeStamp", timeStamp)
        builder.addHeader("sign", SignUtil.getMapSign(map))
        val userInfo = ArmsUtils.obtainAppComponentFromContext(mContext).extras().get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        if (userInfo != null) {
            //header
            val token: String? = userInfo.token
            // The token and userId headers are sent only when a cached UserInfo exists and both
            // its token and its id are non-empty.
            if (!token.isNullOrEmpty()) {
                val userId: String? = userInfo.id
                if (!userId.isNullOrEmpty()) {
                    builder.addHeader("token", token)
                    builder.addHeader("userId", userId)
                }
            }
        }
        builder.addHeader("ver", "1.1.3")
        builder.addHeader("verCode", 20.toString())
        builder.addHeader("os", "0") //0表示Android
        builder.addHeader("osver", Build.VERSION.SDK_INT.toString() + "")
        builder.addHeader("phone", Build.BRAND + " " + Build.MODEL)
        builder.addHeader("Connection", "close")
        builder.addHeader("channel", "huawei") //渠道
        // Each device identifier header is sent only when its field is non-null.
        if (oaid != null) {
            builder.addHeader("oaid", oaid!!)
        }
        if (imeiString != null) {
            builder.addHeader("imei", imeiString!!)
        }
        if (androidID != null) {
            builder.addHeader("androidId", androidID!!)
        }
        // The stored backup user id is sent whenever it is present, independent of the token check
        // above.
        val userId = DataHelper.getStringSF(mContext, "SP_Backup_UserId")
        if (null != userId) {
            builder.addHeader("userIdBackup", userId)
        }
        return builder.build()
    }

    override fun onHttpResultResponse(httpResult: String?, chain: Interceptor.Chain, response: Response): Response {
        return response
    }

    /**
     * When isSupport is false the previous oaid is kept, and a null supplier sets oaid to null.
     */
    override fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?) {
        if (!isSupport) {
            return
        }
        oaid = idSupplier?.oaid
    }

    private val endStr = "344B5973547079545777"
}
