/*
 * Represents one sellable item with its pricing, stock, cover size and integer flags, plus a
 * selection state.
 */
package com.dralania.mokeng.app.data.entity.newversion

/**
 * isSelect alone is mutable and defaults to false; as a constructor property it takes part in
 * equals and hashCode, so toggling it changes both.
 */
data class UserCenterSell(
        val pId: String,
        val pName: String,
        val price: Double,
        val coverPic: String,
        val skuProperties: String,
        val type: Int,
        val availableStock: Int,
        val isAuth: Int,
        val collNum: Int,      //收藏数量
        val coverHeight: Int,
        val coverWidth: Int,
        val protoId: String,
        val floatPrice: Double,
        val floatType: Int,
        val oldPrice: Double,
        val isMokengHouse: Int,
        var isSelect: Boolean = false
)
