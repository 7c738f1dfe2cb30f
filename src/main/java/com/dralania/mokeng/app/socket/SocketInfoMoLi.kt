package com.dralania.mokeng.app.socket

/**
 * The custom part of a chat message: a prize someone drew (userName drew pName, targetName rank
 * with childType 4/5 SP/S, 10 A, 11 B; type 1 offers the card) or an alliance notice (content,
 * unionAvatar, jumpType/jumpParam for PageUtils.actionJump).
 */
data class SocketInfoMoLi(
    val type: Int = 0,
    val childType: Int = 0,
    val content: String? = null,
    val coverPic: String? = null,
    val jumpType: Int? = null,
    val jumpParam: String = "",
    val orderMoney: String = "",
    val pId: String = "",
    val pName: String? = null,
    val skuId: String = "",
    val skuProperties: String? = null,
    val targetName: String? = null,
    val unionAvatar: String? = null,
    val userName: String? = null
) {
    // Java-style accessor that a caller uses next to the property.
    fun getpId(): String = pId
}
