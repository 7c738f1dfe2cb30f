package com.dralania.mokeng.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A round of draw records (ProductService.luckRecord1): its name and the draws in it. Shown as a
 * title row (view type 1) followed by its list.
 */
data class TreeRecord(
    val name: String,
    val list: List<TreeRecord1> = emptyList()
) : MultiItemEntity {
    override fun getItemType(): Int = 1
}
