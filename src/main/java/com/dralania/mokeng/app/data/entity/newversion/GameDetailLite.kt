/*
 * Serializable data holder for a cover picture, pit id and level.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class GameDetailLite(
    val coverPic: String, // 封面
    val userPitId: String, // 矿坑id
    val l: Int // 等级
) : Serializable
