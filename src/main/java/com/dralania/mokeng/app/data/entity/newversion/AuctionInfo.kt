/*
 * Holds one auction's read-only data: text and images, bond, start, increment and current prices,
 * times both as strings and Long stamps, counts, Int flags and the owning user.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Serializable lets instances go through Java object streams; intro is the only field that may be
 * null.
 */
data class AuctionInfo(
    val  id: String,
    val  protoId: String,
    val  name: String,
    val  description: String,
    val  background: String,
    val  bannerPic: String,
    val   coverPic: String,
    val   bondPrice: Double,
    val   startPrice: Double,
    val   incrPrice: Double,
    val   nowPrice: Double,
    val   delayNum: Int,
    val   startTime: String,
    val   endTime: String,
    val   endTimeStamp: Long,
    val   timeDelay: Int,
    val   state: Int,
    val   personNum: Int,
    val   audienceNum: Int,
    val   isRemind: Int,
    val   isPayBond: Int,
    val   createTimeStamp : Long,
    val   type: Int,
    val   userId: String,
    val   userName: String,
    val   userAvatar: String,
    val   intro: String?
):Serializable
