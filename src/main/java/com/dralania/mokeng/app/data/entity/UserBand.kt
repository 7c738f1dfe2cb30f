package com.dralania.mokeng.app.data.entity

/**
 * A payout account binding of the user: type 0 Alipay, 21 WeChat; isBand 1 when bound.
 */
data class UserBand(
    val type: Int,
    val isBand: Int
)
