/*
 * Groups a list of Auction items with a name, description, state and start and end times; the end
 * is held both as text and as a Long timestamp, and isRemind is the only var, so it can change in
 * place.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuctionSubject(
    val id: String,
    val name: String,
    val des: String,
    val startTime: String,
    val endTime: String,
    val endTimeStamp: Long,
    val auctionList: List<Auction>,
    val state: Int,
    var isRemind: Int
)
