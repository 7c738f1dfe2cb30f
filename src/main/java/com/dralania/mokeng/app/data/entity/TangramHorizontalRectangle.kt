package com.dralania.mokeng.app.data.entity

/**
 * A card of the horizontal rectangle floor. jumpType picks the target (0 product, 14 news,
 * 16 prototype, 21 lucky draw, ...) and jumpTargetId/jumpPublishTargetId identify it.
 */
data class TangramHorizontalRectangle(
    val id: String,
    val title: String,
    val coverPic: String,
    val userName: String? = null,
    val userAvatar: String? = null,
    val jumpType: Int,
    val jumpTargetId: String,
    val jumpPublishTargetId: String? = null
)
