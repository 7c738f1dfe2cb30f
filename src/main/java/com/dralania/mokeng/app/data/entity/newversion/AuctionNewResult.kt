/*
 * Immutable pair of a Double bond price and a String id.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuctionNewResult(
    val bondPrice: Double,
    val id: String
)
