/*
 * Top-level pickup-point group for an expandable multi-type list; the AbstractExpandableItem type
 * argument makes Sku the child row type.
 */
package com.dralania.mokeng.app.data.entity.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.app.data.entity.newversion.Sku

/**
 * 一级节点 分组(提货点)
 */
data class ProtoSpot(
    val id: String,
    val userId: String,
    val userName: String,
    val name: String,
    val presentPrice: Double,
    val coverPic: String,
    val expressType: Int,
    val expressPrice: Double,
    val isAuth: Int,
    val type: Int,
    val limitBuy: Int,
    val skuList: List<Sku>
) : AbstractExpandableItem<Sku>(), MultiItemEntity {
    /**
     * Constant for every instance, so an adapter switching on view type gives all pickup points
     * one layout.
     */
    override fun getItemType(): Int = 1

    /**
     * Level stays 1 whatever the fields hold.
     */
    override fun getLevel(): Int = 1
}
