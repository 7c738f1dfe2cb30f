/*
 * Immutable record of four indexed prize counts and four totals, all strings, plus a nested
 * AllianceInfo.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceRecordInfo(
    val prizeNum0: String,
    val prizeNum1: String,
    val prizeNum2: String,
    val prizeNum3: String,
    val totalScore: String,
    val totalPrizeNum: String,
    val totalRankNum: String,
    val totalDiamond: String,
    val unionInfo: AllianceInfo
)
