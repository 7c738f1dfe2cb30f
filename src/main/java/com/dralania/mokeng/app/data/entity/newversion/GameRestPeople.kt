/*
 * Immutable Serializable holder of three integers: safe, fight and thief.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class GameRestPeople(
    val safe: Int,
    val fight: Int,
    val thief: Int
) : Serializable
