package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A banner or the splash ad. type and content are handed to PageUtils.jumpRouter; overTimeStamp is
 * in seconds. filePath is not sent by the server: the app sets it to the downloaded ad image
 * before storing the ad with DataHelper (hence Serializable).
 */
data class BannerInfo(
    val id: String,
    val type: Int,
    val imgUrl: String,
    val content: String,
    val title: String? = null,
    val overTimeStamp: Long,
    var filePath: String? = null
) : Serializable
