package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Serializable so it can be passed whole; id, nowPrice, description and transRate may be absent.
 */
data class DepositInfo(
    val id: String? = null,//id
    val orderId: String,//订单id
    val orderCode: String,//订单号
    val name: String,//商品名
    val skuProperties: String,//商品属性
    val picture: String,//商品图
    val originPrice: Double,//原定金
    val nowPrice: Double? = null,//当前定金
    val payType: Int = 0,
    val description: String? = null,//商品描述
    val transRate: String? = null//汇率
): Serializable
