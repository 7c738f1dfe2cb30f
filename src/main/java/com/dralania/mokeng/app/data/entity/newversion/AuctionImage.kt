/*
 * Describes one auction image by id, title, URL and cover size.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuctionImage(
    val id: String,
    val title: String,
    val url: String,
    val coverHeight: Int,
    val coverWidth: Int
)
