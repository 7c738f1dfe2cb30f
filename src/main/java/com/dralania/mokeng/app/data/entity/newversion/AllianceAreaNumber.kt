/*
 * Immutable holder of two strings and a string list, compared by value.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceAreaNumber(
        val total: String,
        val num: String,
        val list: List<String>
)
