package com.dralania.mokeng.app.data.entity

/**
 * A studio category; select marks the category currently shown (set by the app).
 */
data class StudioCategory(
    val id: String,
    val name: String,
    var select: Boolean = false
) {
    val isSelect: Boolean get() = select
}
