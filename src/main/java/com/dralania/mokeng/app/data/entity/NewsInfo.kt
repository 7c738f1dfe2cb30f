/*
 * Data record for one news item's post, target, author, image and video fields, exposed to a
 * multi-item list adapter.
 */
package com.dralania.mokeng.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.util.ArrayList

/**
 * Comment and praise counts, praise state, animation flag and user fields are var so they can
 * change in place; all others are fixed.
 */
data class NewsInfo(
    val id: String,
    var commentNum: Int,
    val content: String,
    val typeName: String,
    val createTime: String,
    val createTimeMin: String,
    val createTimeStamp: Long,
    val imgUrl: String,
    var praiseNum: Int,
    val publishTargetId: String,
    val targetAvatar: String,
    val targetId: String,
    val targetName: String,
    val type: Int,
    val userAvatar: String,
    val targetPrice: Double,
    var userId: String,
    var userName: String,
    val protoName: String,
    val protoAvatar: String,
    var isPraise: Int,
    var isPlayAnimation: Boolean = false,//是否播放点赞动画
    var userRole: Int = 0,
    val coverWidth: Int,
    val coverHeight: Int,
    val picUrls: ArrayList<String>,
    val videoUrl: String,
    val videoSnapshot: String,
    val videoWidth: Int,
    val videoHeight: Int,
) : MultiItemEntity {
    /**
     * Every instance returns 1, so all news items share one view type.
     */
    override fun getItemType() = 1
}
