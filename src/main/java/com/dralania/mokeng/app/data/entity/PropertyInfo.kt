/*
 * Holds one item's price, transfer price and state, which must always be supplied, plus nullable
 * order, picture, studio, code and transfer fields that default to null.
 */
package com.dralania.mokeng.app.data.entity

data class PropertyInfo(
    val orderId: String? = null,//订单
    val pName: String? = null,
    val price: Double,
    val skuPicture: String? = null,//图片
    val skuProperties: String? = null,
    val studioName: String? = null,
    val state: Int,
    val vipCode: String? = null,
    val hideVipCode: String? = null,
    val vipCodeId: String? = null,
    val transferPrice: Double,
    val transferProId: String? = null,
)
