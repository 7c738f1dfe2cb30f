package com.dralania.mokeng.app.data.entity

/**
 * A product card of the horizontal square floor and of the "today new" list. state 6 marks an
 * auction (opened by auctionId); prices are decimal strings. The "today" floor replaces coverPic
 * and presentPrice with avatar and price.
 */
data class TangramHorizontalSquare(
    val id: String,
    val name: String,
    var coverPic: String,
    val price: String,
    var presentPrice: String,
    val state: Int,
    val collNum: Int = 0,
    val remark: String? = null,
    val avatar: String? = null,
    val auctionId: String
)
