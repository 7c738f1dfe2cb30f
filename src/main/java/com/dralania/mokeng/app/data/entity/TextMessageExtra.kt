package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * The extra of a custom message that opens a dialog: either a prompt (img, content, buttonName,
 * action/param for PageUtils.actionJump) or a won quota (type 1 auction, else reservation) with
 * the product and prices to order it. payOverTime is in milliseconds.
 */
data class TextMessageExtra(
    val type: Int = 0,
    val id: String,
    val name: String,
    val coverPic: String,
    val skuId: String,
    val shopSku: String,
    val price: Double? = null,
    val reservePrice: Double? = null,
    val supplementPrice: Double? = null,
    val reserveCard: Int = 0,
    val expressType: Int = 0,
    val expressPrice: Double? = null,
    val orderId: String? = null,
    val reserveId: String,
    val payOverTime: Long = 0,
    val action: Int = 0,
    val param: String,
    val img: String? = null,
    val content: String? = null,
    val buttonName: String? = null
) : Serializable
