/*
 * Immutable holder for one buy-demand page's data. Most prices are strings, while bond rate, user
 * money, old price and old bond price are BigDecimal values.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.math.BigDecimal

data class BuyDemandPageInfo(
        val skuId: String,
        val protoId: String,
        val bondRate: BigDecimal, //保证金比例
        val reservePrice: String, //起拍价/预留价
        val newDealPrice: String,
        val minSellPrice: String,
        val skuPrice: String,
        val userMoney: BigDecimal,
        val skuPicture: String,
        val type: Int,
        val skuProperties: String,
        val des: String,
        val pName: String,
        val supplementPrice: String,
        val maxSellPrice: String,
        val oldDayLimit: Int,
        val oldPrice: BigDecimal,
        val oldBondPrice: BigDecimal,
        val suggestPrice: String? = null
)
