/*
 * Immutable holder for a list of product types, a text, a Double bond price and commission kept as
 * a String.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuctionNewInfo(
    val classify: List<AuctionProductType>,
    val text1: String,
    val bondPrice: Double,
    val commission: String
)
