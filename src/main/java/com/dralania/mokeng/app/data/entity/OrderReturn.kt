/*
 * Holds one order record with its original order id, counts and amounts; it is Serializable, and
 * only type can be reassigned after construction.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

data class OrderReturn(
    val id: String,
    val orderId: String,//订单id
    val baseOrderId: String,//原单id
    val orderCode: String,//单号
    val state: Int,
    val orderType: Int,
    val buyCounts: Int,//订货数
    val goPay: Int,
    val orderMoney: Double,//订单订货金额
    var type: Int,
    val payMoney: Float
) : Serializable
