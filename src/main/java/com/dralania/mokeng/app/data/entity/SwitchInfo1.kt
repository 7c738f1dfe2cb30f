package com.dralania.mokeng.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A sub switch of a SwitchInfo group: status 1 is on. View type 2 of MineSwitchAdapter.
 */
data class SwitchInfo1(
    val id: String,
    var status: Int,
    val content: String
) : MultiItemEntity {
    override fun getItemType(): Int = 2
}
