/*
 * Pairs a sort value with a mutable selected flag, false by default.
 */
package com.dralania.mokeng.app.data.entity

data class LuckTypeSingle(
    val sort: Int,
    var selected: Boolean = false
)
