/*
 * Immutable string-only record of rank, donated diamonds, prize count, score and diamonds.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceRecordMyInfo(
    val rankNum: String,
    val donateDiamond: String,
    val prizeNum: String,
    val score: String,
    val diamond: String
)
