/*
 * One user's record with name, avatar, price and display time, all kept as plain Strings.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuctionRecord(
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val price: String,
    val showCreateTime: String
)
