package com.dralania.mokeng.app.data.entity

/**
 * An order in the buy/sell order lists. Codes as in OrderDetail (orderType 31 buy demand, 50
 * ticket; state 401/411 ...); childOrderList holds the items of blind-box orders.
 */
data class OrderListInfo(
    val id: String,
    val pId: String,
    val pName: String,
    val coverPic: String,
    val skuProperties: String,
    val state: Int,
    val orderType: Int,
    val buyCounts: Int,
    val orderMoney: Double,
    val reserveMoney: Double,
    val supplementMoney: Double,
    val targetType: Int,
    val targetId: String,
    val targetName: String? = null,
    val publishTargetId: String? = null,
    val childOrderList: List<OrderDetail.BlindBox> = emptyList()
)
