/*
 * Groups one item's fields into a Kotlin data class that implements java.io.Serializable, so a
 * whole instance can be written into a Serializable stream or extra.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Only isColl and collNum are var, so they can be updated in place after construction; stockState
 * is the one parameter with a default, 0 when omitted.
 */
data class ProtoInfo(
    val id: String,
    val classifyIds : String,
    val intro : String,
    val isMokeng :Int,
    val name : String,
    val price : String,
    val reserveNum : Int,
    val seriesId : String,
    val state : Int,
    val tabId : String,
    val type: Int,
    val isSuperVip :Int,
    val auctionId : String,
    val paramJson : String?,
    val stockState : Int? = 0,
    val stage: Int,
    val maxSellPrice: String,
    val minSellPrice: String,
    val replySwitch: Int,
    var isColl: Int,
    var collNum: Int,
    val avatar: String,
    val bannerPic: String,
    val coverHeight: Int,
    val coverWidth: Int,
    val videoHeight: Int,
    val videoWidth: Int,
    val videoSnapshot: String,
    val videoUrl: String,
    val userAvatar: String,
    val userId: String,
    val studioId: String,
    val userName: String
) : Serializable
