/*
 * Serializable ranking prize entry: count, Int type, image URL, name and user avatar.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

data class LuckRankingPrize(
    val num:Int,
    val type:Int,
    val imgUrl:String,
    val name:String,
    val userAvatar:String
): Serializable
