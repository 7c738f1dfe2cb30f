/*
 * Holds one record's id and state with the user's id, name and avatar.
 */
package com.dralania.mokeng.app.data.entity

data class PitInfo(
    val id: String,//主键id
    val state: Int,
    val userId: String,
    val userAvatar: String,
    val userName: String,
)
