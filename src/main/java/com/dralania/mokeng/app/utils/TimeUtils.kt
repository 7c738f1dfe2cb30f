package com.dralania.mokeng.app.utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * Parses time with pattern, or gives null when it does not match. The result keeps the type
     * SimpleDateFormat gives it, so a caller may take it as Date or as Date?.
     */
    @JvmStatic
    fun string2Date(time: String?, pattern: String) =
        SimpleDateFormat(pattern, Locale.getDefault()).parse(time ?: "", ParsePosition(0))

    /**
     * date in pattern; "" for no date.
     */
    @JvmStatic
    fun date2String(date: Date?, pattern: String): String {
        if (date == null) return ""
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /**
     * A timestamp in milliseconds; one in seconds (the server's) is converted.
     */
    @JvmStatic
    fun getMillis(timestamp: Long): Long = if (timestamp in 1 until 100_000_000_000L) timestamp * 1000 else timestamp

    /**
     * A millisecond timestamp as "yyyy-MM-dd HH:mm:ss".
     */
    @JvmStatic
    fun timeStamp2String(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))

    /**
     * A duration in milliseconds as "HH:mm:ss" (hours not capped at 24).
     */
    @JvmStatic
    fun formatTime1(millis: Long): String {
        val seconds = (millis / 1000).coerceAtLeast(0)
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /**
     * How long ago a timestamp (seconds or milliseconds) was: 刚刚, n分钟前, n小时前, n天前,
     * and the date for anything older than a month.
     */
    @JvmStatic
    fun format(timestamp: Long): String {
        val millis = getMillis(timestamp)
        val diff = (System.currentTimeMillis() - millis).coerceAtLeast(0)
        val minute = 60_000L
        val hour = 60 * minute
        val day = 24 * hour
        return when {
            diff < minute -> "刚刚"
            diff < hour -> "${diff / minute}分钟前"
            diff < day -> "${diff / hour}小时前"
            diff < 30 * day -> "${diff / day}天前"
            else -> date2String(Date(millis), "yyyy-MM-dd")
        }
    }

    /**
     * Like format, but gives month, day and time ("MM-dd HH:mm") once it is a day or more ago.
     */
    @JvmStatic
    fun format1(timestamp: Long): String {
        val millis = getMillis(timestamp)
        val diff = System.currentTimeMillis() - millis
        return if (diff < 24 * 60 * 60_000L) format(timestamp) else date2String(Date(millis), "MM-dd HH:mm")
    }
}
