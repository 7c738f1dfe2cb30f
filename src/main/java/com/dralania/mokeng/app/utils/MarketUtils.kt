package com.dralania.mokeng.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object MarketUtils {
    /**
     * Opens the app-store page of the app `package`; false when no store can show it.
     */
    @JvmStatic
    fun launchAppDetail(context: Context?, `package`: String): Boolean {
        if (context == null || `package`.isEmpty()) return false
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$`package`"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) == null) return false
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
