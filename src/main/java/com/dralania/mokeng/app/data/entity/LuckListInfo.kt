/*
 * Wraps a LuckInfo product list with string-typed money and share fields; kingUser and
 * magicRollList may be null.
 */
package com.dralania.mokeng.app.data.entity

data class LuckListInfo(
    val firstTry:Int,
    val shareRule:String,
    val diamondNum:String,
    val userMoney:String,
    val shareText:String,
    val shareImg:String,
    val kingUser:KingUser? = null,
    val productList:List<LuckInfo>,
    val magicRollList:List<MoLiRoll>? = null
)
