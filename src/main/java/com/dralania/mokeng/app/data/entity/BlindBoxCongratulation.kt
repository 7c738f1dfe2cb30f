package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A prize drawn from a blind box. skuProperties holds "number name" for cards; extra "1" marks a
 * new card, isKing 1 a king prize. isAnimationDone is local state of the result list.
 */
data class BlindBoxCongratulation(
    val id: String,
    val pId: String? = null,
    val protoId: String,
    val coverPic: String,
    val skuProperties: String,
    val childType: Int,
    val isKing: Int,
    val remark: String,
    val extra: String? = null,
    var isAnimationDone: Boolean = false
) : Serializable {
    // Java-style accessor that a caller uses next to the property.
    fun getpId(): String? = pId
}
