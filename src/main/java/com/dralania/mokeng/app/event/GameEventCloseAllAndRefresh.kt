/*
 * Bundles a result string and an Int type with an optional GameDispatchResult, which stays null
 * unless passed.
 */
package com.dralania.mokeng.app.event

import com.dralania.mokeng.app.data.entity.newversion.GameDispatchResult

data class GameEventCloseAllAndRefresh(
    val result: String,
    val type: Int,
    val dispatchResult: GameDispatchResult? = null
)
