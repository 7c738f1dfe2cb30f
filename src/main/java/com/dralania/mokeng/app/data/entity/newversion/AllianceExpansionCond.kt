/*
 * Serializable, value-compared holder of three strings: title, num and targetNum.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class AllianceExpansionCond(
        val title: String,
        val num: String,
        val targetNum: String
): Serializable
