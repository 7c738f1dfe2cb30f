package com.dralania.mokeng.app.data.entity

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A push switch group (UserService.switchList): status 1 is on. child holds its sub switches; the
 * screen copies them into subItems so the group can expand in MineSwitchAdapter (view type 1).
 */
class SwitchInfo(
    val id: String,
    var status: Int,
    val content: String,
    val child: List<SwitchInfo1>? = null
) : AbstractExpandableItem<SwitchInfo1>(), MultiItemEntity {

    override fun getItemType(): Int = 1

    override fun getLevel(): Int = 0
}
