/*
 * Holds the data for one board entry as a plain value: prices, owner details, soldier counts and
 * shield state, with no logic of its own. Because it is Serializable, a whole instance can be
 * written and read back through Java serialization.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * equals and hashCode use every constructor property, including the var ones. So changing the
 * soldier counts, thiefUserId, isScout or selected after creation also changes equality. protoId
 * is the only nullable field, and selected defaults to false.
 */
data class BoardDetail(val pitId: String,
                       val userPitId: String,
                       val x: String,
                       val y: String,
                       val s: String,
                       val l: Int,
                       val t: Int,
                       val rate: String,
                       val coordinate: String,
                       val nowPrice: String,
                       val capturePrice: String,
                       val signNum: String,
                       val surplusIncome: String,
                       val protoId: String?,
                       val coverPic: String,
                       val userId: String,
                       val userName: String,
                       val userAvatar: String,
                       val avatarFrame: String,
                       var safeSoldierNum: Int,
                       var thiefSoldierNum: Int,
                       val thiefIncomePrice: Int,
                       var thiefUserId: String,
                       var isScout: Int,
                       val gameType: Int,
                       val shieldEndTime: Long,
                       val haveShield: Int,
                       var selected: Boolean = false) : Serializable
