/*
 * Holds read-only data for one auction entry linked to orders, with prices, times and state codes.
 */
package com.dralania.mokeng.app.data.entity.newversion

/**
 * Unlike AuctionInfo, it is not Serializable and has no nullable fields.
 */
data class AuctionMy(
    val id: String,
    val orderId: String,
    val infoOrderId: String,
    val name: String,
    val coverPic: String,
    val startPrice: Double,
    val nowPrice: Double,
    val bondPrice: Double,
    val startTime: String,
    val endTime: String,
    val state: Int,
    val orderState: Int,
    val roleType: Int,
    val expressType: Int,
    val expressPrice: Double
)
