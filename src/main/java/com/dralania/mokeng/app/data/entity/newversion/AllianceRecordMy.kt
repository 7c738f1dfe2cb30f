/*
 * Immutable string fields tying one match to a union's identity, score and diamond count.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceRecordMy(
    val matchNum: String,
    val matchName: String,
    val unionId: String,
    val unionName: String,
    val unionAvatar: String,
    val score: String,
    val diamond: String
)
