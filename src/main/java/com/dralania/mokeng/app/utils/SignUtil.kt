/*
 * Signs parameter maps by joining sorted "k=v" pairs with "&" and hashing them with MD5 into
 * uppercase hex. It also has small helpers that turn hex into text, split a scaled number into a
 * square factor, and XOR two strings.
 */
package com.dralania.mokeng.app.utils

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Arrays
import java.util.Locale

object SignUtil {

    private val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

    /**
     * 将参数Map生成签名
     */
    fun getMapSign(map: Map<String, String?>): String {
        val signArr = mutableListOf<String>()
        for ((k, v) in map) {
            // Only exact empty strings are skipped; a null value is kept and written as "null" by
            // the template.
            if ("" != v) {
                signArr.add("$k=$v&")
            }
        }
        val len = signArr.size
        val arr = signArr.toTypedArray()
        // Whole "k=v&" entries are sorted, so "a=1&" comes before "ab=2&" because '=' is lower
        // than 'b'.
        Arrays.sort(arr, java.lang.String.CASE_INSENSITIVE_ORDER)
        val sb = StringBuilder()
        for (i in 0 until len) {
            sb.append(arr[i])
        }

        // Drops the trailing "&"; at least one entry must be kept, since an empty builder makes
        // substring(0, -1) throw.
        return md5(sb.toString().substring(0, sb.length - 1)).toUpperCase(Locale.getDefault())
    }

    /**
     * MD5加密
     */
    private fun md5(str: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            val data = digest.digest(str.toByteArray(StandardCharsets.UTF_8))
            val result = CharArray(2 * data.size)
            var i = 0
            var j = 0
            while (i < data.size) {
                val b = data[i]
                // Writes the high nibble and then the low nibble, so byte 0xAB becomes "AB";
                // masking after toInt removes the sign extension.
                result[j++] = hexDigits[b.toInt() and 0xf0 shr 4]
                result[j++] = hexDigits[b.toInt() and 0xf]
                ++i
            }
            return String(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        throw RuntimeException("md5加密失败,str=$str")
    }


    fun hexStr2Str(hexStr: String): String {
        var str = "0123456789ABCDEF"
        val hexs = hexStr.toCharArray()
        // Only uppercase digits are found in the lookup string, and an odd final character is
        // dropped by the halved length.
        val bytes = ByteArray(hexStr.length / 2)
        var n: Int
        for (i in bytes.indices) {
            n = str.indexOf(hexs[2 * i]) * 16
            n += str.indexOf(hexs[2 * i + 1])
            bytes[i] = (n and 0xff).toByte()
        }
        return String(bytes, Charsets.UTF_8)
    }


    /**
     * Finds the largest n >= 2 whose square divides nb*98 and returns [n, rest], keeping rest only
     * above 1: nb=1 gives 98 and [7, 2], while nb=2 gives 196 and [14, 0].
     */
    fun sqrt(nb: Int): IntArray {
        var nb = nb
        nb *= 98
        var n: Int = Math.sqrt(nb.toDouble()).toInt()
        val a = intArrayOf(0, 0)
        while (n >= 2) {
            if (nb % (n * n) == 0) {
                a[0] = n
                nb /= n * n
                break
            }
            --n
        }

        if (nb > 1) {
            a[1] = nb
        }
        return a
    }


    fun xor(a: String, b: String): String {
        val sb = StringBuilder()
        var i = 0
        // The result is as long as the shorter input; extra characters are dropped.
        while (i < a.length && i < b.length) {
            sb.append((a[i].toInt() xor b[i].toInt()).toChar())
            i++
        }
        return sb.toString()
    }
}
