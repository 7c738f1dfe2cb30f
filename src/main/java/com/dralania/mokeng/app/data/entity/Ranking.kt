/*
 * Holds a user's avatar, nickname and money as text; only rankNum can be reassigned.
 */
package com.dralania.mokeng.app.data.entity

data class Ranking(
    val avatar: String,
    val nickName: String,
    val money: String,
    var rankNum: Int
)
