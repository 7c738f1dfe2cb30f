/*
 * Holds one read-only record of user, order, pricing, cover image and sku values, with no
 * behaviour of its own.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Equality, hashing and copy() cover every constructor property. Each property type can be written
 * by Java serialization, and no serialVersionUID is declared, so adding or removing fields stops
 * older serialized forms from reading back. releasePrice and presentPrice are Doubles, but price,
 * basePrice and the other price fields are Strings that must be parsed before any arithmetic.
 */
data class BuyDemandDetail(
        val id: String,
        val userId: String,
        val userName: String,
        val userAvatar: String,
        val orderId: String,
        val baseOrderCode: String,
        val releasePrice: Double,
        val presentPrice: Double,
        val description: String,
        val transRate: String,
        val paymentType: Int,

        val name: String,
        val type: Int,
        val state: Int,
        val price: String,
        val basePrice: String,
        val reservePrice: String,
        val supplementPrice: String,
        val floatPrice: String,
        val floatType: Int,
        val coverPic: String,
        val bannerPic: String,
        val coverHeight: Int,
        val coverWidth: Int,
        val protoId: String,
        val protoName: String,
        val protoAvatar: String,
        val protoCollNum: String,
        val baseSkuId: String,
        val skuId: String,
        val skuProperties: String,
        val collNum: Int,
        val isColl: Int,
       val createTimeStamp: Long,
        val expressType: Int,
        val canSell: Int,
        val dayLimit: Int,
        val reserveCard: Int,
        val replySwitch: Int
) : Serializable
