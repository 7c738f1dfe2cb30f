/*
 * Holds one reservation listing as an immutable row in a multi-type expandable list, with
 * expandable children typed as Sku.
 */
package com.dralania.mokeng.app.data.entity.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.app.data.entity.newversion.Sku

data class ProtoReserve(
        val id: String,
        val userId: String,
        val userName: String,
        val overTime: String,
        val state: Int,
        val type: Int,
        val name: String,
        val presentPrice: Double,
        val coverPic:String,
        val skuList:List<Sku>
) : AbstractExpandableItem<Sku>(), MultiItemEntity {
    /**
     * Type 1 and level 1 are the same as on the presale item, so these values alone do not tell
     * the two apart.
     */
    override fun getItemType(): Int {
        return 1
    }

    override fun getLevel(): Int {
        return 1
    }
}
