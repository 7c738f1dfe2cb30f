package com.dralania.mokeng.app.data.entity.newversion

import android.graphics.Bitmap
import java.io.Serializable

/**
 * The show flags default to false, so the text, private message and delete actions appear only
 * when set. productType defaults to 0, which is none of the listed types.
 */
data class ShareInfo(
    val shareId: String,//分享id
    val url: String,//h5链接
    val title: String,// 分享标题
    val transaction: String,//交易图片
    val description: String? = null,//描述
    val imageUrl: MutableList<String?>,//商品分享或测评分享为商品列表第一张图，outfit分享为搭配图
    val path: String? = null,//小程序路径
    val price: String? = null,//成色 价格
    val shareWord: String? = null, //分享文字
    val productType: Int? = 0,// 商品类型：1 鉴定  2 闲置  3 尾货
    val showWord: Boolean = false,// 显示分享文字
    val showChat: Boolean = false,//显示私信
    val showDelete: Boolean = false,//显示删除
    val shareType: Int? = 0,//分享类型：0 商品 1 评测 2 搭配
    val videoUrl: String? = null,//测评 video url
    val bitMap: Bitmap? = null
) : Serializable
