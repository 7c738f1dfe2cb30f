/*
 * Serializable scout result in which only userPitId can be reassigned after construction.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class GameScoutResult(
    var userPitId: String,
    val stationSafeNum: Int,
    val stationThiefNum: Int
) : Serializable
