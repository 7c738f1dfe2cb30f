package com.dralania.mokeng.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One draw of a TreeRecord: who drew which prize (childType 4 SP, 5 S, 10 A, 11 B, else C).
 * View type 2.
 */
data class TreeRecord1(
    val userName: String,
    val userAvatar: String? = null,
    val skuProperties: String,
    val childType: Int
) : MultiItemEntity {
    override fun getItemType(): Int = 2
}
