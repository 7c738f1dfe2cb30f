/*
 * Holds one presale listing as an immutable data class for a multi-type expandable list adapter.
 * It reports view type 1 at level 1, and its expandable children may be any MultiItemEntity rather
 * than only Sku values.
 */
package com.dralania.mokeng.app.data.entity.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.data.entity.newversion.SkuVip

data class ProtoPresell(
    val id: String,
    val userId: String,
    val userName: String,
    val overTime: Int,
    val reserveEndDate: String,
    val reserveStartDate: String ?=null,
    val state: Int,
    val type: Int,
    val name: String,
    val presentPrice: Double,
    val coverPic: String,
    val isAuth: Int,
    val expressType: Int,
    val expressPrice: Double,
    val isTransfer: Int,
    val subTitle: String,
    val limitBuy: Int,
    val skuList: List<Sku>,
    val vip: List<SkuVip>? = null
) : AbstractExpandableItem<MultiItemEntity>(), MultiItemEntity {

    /**
     * Declared in the body rather than the constructor, so the data class equals, hashCode,
     * toString and copy all ignore this mutable flag.
     */
    var selectedVip = false

    override fun getItemType(): Int {
        return 1
    }

    override fun getLevel(): Int {
        return 1
    }
}
