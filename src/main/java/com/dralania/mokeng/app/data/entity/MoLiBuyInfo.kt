/*
 * Holds an item's cover picture, diamond and cash prices, and ownership flag, as a Serializable
 * value.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * Only isFree is a var, so ownership can be updated on an existing instance.
 */
data class MoLiBuyInfo(
        val coverPic: String,
        val isDiamond: Int,//是否需要钻石
        val diamondPrice: Double,//钻石价钱
        val presentPrice: Double,//现钱购买价格
        var isFree: Int //是否已经拥有
) : Serializable
