/*
 * Data holder for one buy-demand SKU; maxSellPrice is its only nullable price.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class BuyDemandSku(
        val id: String,
        val canWant: Int,
        val maxSellPrice: String?,
        val newDealPrice: String,
        val minSellPrice: String,
        val price: String,
        val reservePrice: String,
        val supplementPrice: String,
        val skuProperties: String,
        val skuPicture: String,
        var selected: Boolean = false
)
