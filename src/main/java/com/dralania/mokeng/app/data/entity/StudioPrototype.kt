package com.dralania.mokeng.app.data.entity

/**
 * A prototype (product line) of a studio. type 0 shows the offer price, otherwise the release
 * date; coverWidth/coverHeight size the cover.
 */
data class StudioPrototype(
    val name: String,
    val avatar: String,
    val coverWidth: Int = 0,
    val coverHeight: Int = 0,
    val type: Int,
    val price: String? = null,
    val releaseDate: String? = null
)
