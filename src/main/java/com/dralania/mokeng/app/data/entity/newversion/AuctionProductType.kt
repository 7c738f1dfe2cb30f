/*
 * Product type entry whose only mutable field is selected, so selection can change in place
 * without copying.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuctionProductType(
    val id: String,
    val name: String,
    var selected: Boolean
)
