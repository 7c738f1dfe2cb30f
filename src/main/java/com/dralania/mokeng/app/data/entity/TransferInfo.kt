package com.dralania.mokeng.app.data.entity

/**
 * An order the user can put up for transfer (OrderService transfer list). reserveCard 1 marks an
 * order paid with a reserve card (not transferable); isSelect is the picker's selection.
 */
data class TransferInfo(
    val id: String,
    val orderCode: String,
    val pName: String,
    val coverPic: String,
    val skuProperties: String,
    val buyCounts: Int,
    val orderMoney: Double,
    val reserveMoney: Double,
    val supplementMoney: Double,
    val reserveCard: Int = 0,
    val transRate: String? = null,
    var isSelect: Boolean = false
)
