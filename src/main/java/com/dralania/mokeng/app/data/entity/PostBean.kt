package com.dralania.mokeng.app.data.entity

/**
 * The postage of a blind-box delivery: expressType 0 free, 2 charged (postageMoney), otherwise
 * paid on delivery.
 */
data class PostBean(
    val expressType: Int,
    val postageMoney: Double
)
