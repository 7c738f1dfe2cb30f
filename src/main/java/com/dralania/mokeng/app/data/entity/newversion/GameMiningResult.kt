/*
 * Holds one mining result's name, image and share, all as strings.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class GameMiningResult(
    val name: String,
    val img: String,
    val num: String // 占比
)
