package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * The discount the server computes for an order. discountAmount is null when no coupon applies;
 * a non-null frozenMoney fixes the balance deduction to that amount. discountInfo lists the
 * single discounts (shown in ReduceDetailDialog).
 */
data class CouponAmount(
    val discountAmount: Double? = null,
    val frozenMoney: Double? = null,
    val discountInfo: List<DiscountInfo> = emptyList()
) : Serializable {
    data class DiscountInfo(
        val des: String,
        val amount: Double
    ) : Serializable
}
