/*
 * Holds one buy-demand order as a data class. Money amounts are strings and state, type and
 * payment codes are ints. expressPrice is the only var, so it can change after creation.
 */
package com.dralania.mokeng.app.data.entity.newversion

/**
 * Being a data class gives equals, hashCode and copy over every constructor property. expressType
 * and expressPrice have defaults, so callers may omit them.
 */
data class BuyDemandOrder(
    val id: String,
    val skuId: String,
    val protoId: String,
    val orderId: String,  //订单号
    val name: String,
    val coverPic: String,  //格子图地址
    val skuProperties: String,//格子属性
    val price: String,
    val basePrice: String,
    val supplementPrice: String,  //补差价金额
    val state: Int,
    val type: Int,
    val bondPrice: String,
    val maxSellPrice: String,
    val minSellPrice: String,
    val createDateTimeStr: String,  //下单日期
    val supplementOverTimeStamp: Long,
    val reserveCard: Int,  //保留卡片
    val paymentType: Int,
    val targetRealMoney: String,
    val minSellPid: String,
    val expressType: Int = 0,
    var expressPrice: Double = 0.0
)
