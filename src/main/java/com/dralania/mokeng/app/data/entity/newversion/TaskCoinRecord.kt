/*
 * Immutable entry holding money text, an integer type, a description and a creation time.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class TaskCoinRecord(
    val money: String,
    val type: Int,
    val des: String,
    val createTime: String,
)
