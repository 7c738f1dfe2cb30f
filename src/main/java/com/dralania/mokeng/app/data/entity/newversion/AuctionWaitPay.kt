package com.dralania.mokeng.app.data.entity.newversion

/**
 * Description:待支付的竞拍实体类
 */
data class AuctionWaitPay(
    val orderId: String,
    val auctionId: String,
    val pName: String,
    val coverPic: String,
    val money: Double,
    val state: Int,
    val getQuotaTime: String,
    val payTime: String,
    val overTime: String,
    val returnBondTime: String,
    val overTimeStamp: Long,
    val expressType: Int,
    val expressPrice: Double,
    val hou: String
)
