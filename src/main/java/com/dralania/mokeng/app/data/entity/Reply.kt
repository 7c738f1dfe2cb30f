package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A reply (comment) on a product or a dynamic. isPraise is 1 when the user praised it; praiseNum,
 * replyNum and isPraise change in place when the user acts. position is the index of the tapped
 * picture when the reply is posted to open the picture browser, and playAnimation asks the list
 * to play the praise animation on the next bind. Serializable, as it is passed to the reply pages.
 */
data class Reply(
    val id: String,
    val content: String,
    var isPraise: Int,
    var praiseNum: Int,
    var replyNum: Int,
    val createTimeStamp: Long,
    var position: Int = 0,
    val picUrls: List<String> = emptyList(),
    val smallUrls: List<String>? = null,
    val videoUrl: String? = null,
    val videoSnapshot: String? = null,
    val userId: String,
    val userName: String,
    val userAvatar: String? = null,
    val userRole: Int,
    val publishTargetId: String? = null,
    val avatarFrame: String? = null,
    var playAnimation: Boolean = false
) : Serializable
