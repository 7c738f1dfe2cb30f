package com.dralania.mokeng.app.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.Toast
import java.security.MessageDigest

object CommonUtils {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var toast: Toast? = null

    /**
     * Shows msg as a toast, from any thread; a new toast replaces the one still showing.
     * time is in milliseconds: over 2000 shows the long toast.
     */
    @JvmStatic
    @JvmOverloads
    fun makeText(context: Context?, msg: String?, time: Int = 2000) {
        if (context == null || msg.isNullOrEmpty()) return
        val appContext = context.applicationContext ?: context
        val show = {
            toast?.cancel()
            toast = Toast.makeText(appContext, msg, if (time > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                .apply { show() }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) show() else mainHandler.post(show)
    }

    /**
     * A price text with its decimal part ("12.50" → ".50") drawn at 70 % size. With smallSymbol
     * a leading currency sign ("¥") is drawn small too.
     */
    @JvmStatic
    @JvmOverloads
    fun changTVsize(value: String?, smallSymbol: Boolean = true): CharSequence {
        val text = value ?: ""
        val span = SpannableString(text)
        val dot = text.indexOf('.')
        if (dot >= 0) {
            span.setSpan(RelativeSizeSpan(0.7f), dot, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (smallSymbol && (text.startsWith("¥") || text.startsWith("\u00a5"))) {
            span.setSpan(RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    /**
     * The distribution channel of this build, from the manifest meta-data "CHANNEL" (or
     * "UMENG_CHANNEL"); null when there is none.
     */
    @JvmStatic
    fun getChannel(context: Context?): String? {
        if (context == null) return null
        return try {
            val meta = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            meta?.get("CHANNEL")?.toString() ?: meta?.get("UMENG_CHANNEL")?.toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The query parameters of url ("a=1&b=2" → {a=1, b=2}); empty when there are none.
     */
    @JvmStatic
    fun getUrlParams(url: String?): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        if (url.isNullOrEmpty()) return params
        val query = url.substringAfter('?', "").substringBefore('#')
        if (query.isEmpty()) return params
        for (pair in query.split("&")) {
            if (pair.isEmpty()) continue
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            params[Uri.decode(key)] = Uri.decode(value)
        }
        return params
    }

    /**
     * The text of an asset file ("" when it can't be read).
     */
    @JvmStatic
    fun getJson(context: Context?, fileName: String): String {
        if (context == null) return ""
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Whether a service of this class name is running in this app.
     */
    @JvmStatic
    fun isServiceAlive(context: Context?, className: String): Boolean {
        if (context == null) return false
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        @Suppress("DEPRECATION")
        val services = manager.getRunningServices(Int.MAX_VALUE) ?: return false
        return services.any { it.service.className == className }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    @JvmStatic
    fun toMD5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }

    @JvmStatic
    fun isAppInstalled(context: Context?, packageName: String): Boolean {
        if (context == null) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The height of the window the activities fill, in pixels.
     */
    @JvmStatic
    fun getFullActivityHeight(context: Context?): Int {
        if (context == null) return 0
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * color with its alpha set to fraction (0 transparent … 1 opaque).
     */
    @JvmStatic
    fun changeAlpha(color: Int, fraction: Float): Int {
        val alpha = (Color.alpha(color) * fraction.coerceIn(0f, 1f)).toInt()
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }
}
