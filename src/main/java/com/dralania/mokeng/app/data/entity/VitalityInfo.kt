/*
 * Holds score, price and sharing fields; the nullable ones default to null and may be omitted,
 * while every non-null number must be passed.
 */
package com.dralania.mokeng.app.data.entity

/**
 * The prices here are Double, so decimal amounts can be stored inexactly.
 */
data class VitalityInfo(
    val coverPic: String? = null,
    val discount: Double,
    val discountPrice: Double,
    val overTimestamp: String? = null,
    val state: Int,
    val userVitalityId: String? = null,
    val helpUsers: MutableList<String>? = null,

    val nowScore: Int,
    val oldScore: Int,
    val totalScore: Int,
    val stock: Int,
    val pId: String? = null,
    val pName: String? = null,
    val price: Double,
    val reservePrice: Double,
    val supplementPrice: Double,
    val skuId: String? = null,
    val skuProperties: String? = null,
    val type: Int,
    val sharePic: String? = null,
    val shareWord: String? = null,
)
