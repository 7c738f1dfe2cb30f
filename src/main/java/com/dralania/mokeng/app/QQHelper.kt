/*
 * Shares links and local images to QQ friends and QZone through the Tencent SDK. Each method
 * creates a Tencent instance with the app id and the file provider authority, then packs the share
 * parameters into a Bundle under the keys the SDK reads. It starts the share with the
 * ShareListener singleton as the result callback. Link shares cut the title and summary to
 * MaxLength characters.
 */
package com.dralania.mokeng.app

import android.app.Activity
import androidx.core.os.bundleOf
import com.dralania.mokeng.R
import com.dralania.mokeng.app.utils.ShareListener
import com.tencent.tauth.Tencent

object QQHelper {

    /**
     * take(MaxLength) keeps the first 50 characters: an 80-character title is sent as its first
     * 50, shorter text goes unchanged, and a null summary stays null.
     */
    private const val MaxLength = 50
    /**
     * 分享到qq空间
     */
    @JvmStatic
    fun shareUrlToQZone(activity: Activity, url: String, title: String, desc: String?, iconUrl: String) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.zalrevel.oqwj.FileProvider")
        val bundle = bundleOf(
            "req_type" to 1,
            "title" to title.take(MaxLength),//最多50个字符
            "summary" to desc?.take(MaxLength),//最多50个字符
            "targetUrl" to url,
            "imageUrl" to arrayListOf(iconUrl)//缩略图
        )
        mTencent.shareToQzone(activity, bundle, ShareListener.getInstance())
    }

    /**
     * 分享到QQ好友
     */
    @JvmStatic
    fun shareUrlToQQ(activity: Activity, url: String, title: String, desc: String?, iconUrl: String) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.zalrevel.oqwj.FileProvider")
        val params = bundleOf(
            "req_type" to 1,
            "title" to title.take(MaxLength),//最多50个字符
            "summary" to desc?.take(MaxLength),//最多50个字符
            "appName" to activity.getString(R.string.app_name),//app名字
            "targetUrl" to url,
            "imageUrl" to iconUrl,
            "cflag" to 2//QZONE_ITEM_HIDE
        )
        mTencent.shareToQQ(activity, params, ShareListener.getInstance())
    }

    /**
     * 分享图片到QQ好友
     */
    @JvmStatic
    fun shareImageToQQ(activity: Activity, url: String, type: Int) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.zalrevel.oqwj.FileProvider")
        val bundle = bundleOf(
            "req_type" to 5,
            "imageLocalUrl" to url,
            "appName" to activity.getString(R.string.app_name),//app名字
            "cflag" to type//DEFAULT 和QZONE_ITEM_HIDE
        )
        mTencent.shareToQQ(activity, bundle, ShareListener.getInstance())
    }

}
