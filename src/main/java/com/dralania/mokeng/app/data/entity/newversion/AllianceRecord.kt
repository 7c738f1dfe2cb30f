/*
 * Immutable alliance record; amounts, counts and the date stay strings, while isBig is an Int.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceRecord(
        val id: String,
        val unionId: String,
        val totalDiamond: String,
        val matchNum: String,
        val num: String,
        val dateStr: String,
        val isBig: Int
)
