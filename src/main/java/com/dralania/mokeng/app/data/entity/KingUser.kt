/*
 * Serializable user record whose fields, diamond count included, are all non-null Strings.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

data class KingUser(
    val id: String,
    val nickName: String,
    val avatar: String,
    val avatarFrame: String,
    val remark: String,
    val diamond: String

) : Serializable {
}
