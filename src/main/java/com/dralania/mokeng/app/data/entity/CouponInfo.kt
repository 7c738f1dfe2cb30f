package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A coupon or card of the user. type 0/2 open useTargetId (or home when empty), type 1 is a
 * diamond card worth amount diamonds.
 */
data class CouponInfo(
    val id: String,
    val type: Int,
    val couponName: String,
    val amount: Double,
    val unit: String,
    val intro: String,
    val useTargetId: String? = null
) : Serializable
