/*
 * Carries a user's avatar, a text and a remark as immutable values.
 */
package com.dralania.mokeng.app.data.entity

data class MoLiRoll(
        val userAvatar: String,//头像
        val text: String,
        val remark: String


)
