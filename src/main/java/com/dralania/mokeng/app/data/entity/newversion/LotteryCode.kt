/*
 * Serializable code entry in which every field has a default; isNull is mutable and starts as
 * true.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class LotteryCode(
    val code: String? = null,
    val isRead: Int = 1,
    val type: Int = 0,
    val userAvatar: String? = null,
    var isNull:Boolean = true
) : Serializable
