/*
 * Immutable, serializable record of a red packet's image, prize number, target name and sending
 * user's details.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class MoLiRedPacked(
    val img: String,
    val prizeNum: String,
    val targetName: String,
    val userAvatar: String,
    val sendUserId: String,
    val userName: String
) : Serializable {
}
