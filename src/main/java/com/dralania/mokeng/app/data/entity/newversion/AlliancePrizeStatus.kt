/*
 * Plain prize-status values; implementing Serializable lets whole instances be passed where Java
 * serialization is used.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class AlliancePrizeStatus(
    val id: String,
    val bigPrizeName: String,
    val bigPrizeImg: String,
    val prizeType: Int,
    val prizeState: Int,
    val prizeUserId:String,
    val prizeUserName:String,
    val prizeUserAvatar:String,
    val score: String,
    val pitNum: String
) : Serializable
