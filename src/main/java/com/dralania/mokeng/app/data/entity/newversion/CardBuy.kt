/*
 * One want-to-buy entry, as listed in CardDetail.wantList, with buyer details and price.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class CardBuy(
    val id: String,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val price: String
)
