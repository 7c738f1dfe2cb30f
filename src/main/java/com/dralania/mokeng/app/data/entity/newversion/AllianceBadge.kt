/*
 * Immutable name and image URL pair; equality compares both strings.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceBadge(
        val name: String,
        val imgUrl: String
)
