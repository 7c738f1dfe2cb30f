/*
 * Holds one item record with prices, cover image and its dimensions, stock, publisher ids and
 * integer codes; isSelect is the only var, starting false, so only it can change after
 * construction.
 */
package com.dralania.mokeng.app.data.entity

data class SearchSecondHand(
    val id: String,
    val name: String,
    val presentPrice: Double,
    val coverPic: String,
    val skuProperties: String,
    val type: Int,
    val totalStock: Int,
    val isAuth: Int,
    val collNum: Int,
    val coverHeight: Int,
    val coverWidth: Int,
    val isMokengHouse: Int,
    val floatPrice: Double,
    val floatType: Int,
    val oldPrice: Double,
    val oneself: Int,
    var isSelect: Boolean = false,
    val userId: String,
    val publishTargetId: String,
    val userRole: Int
)
