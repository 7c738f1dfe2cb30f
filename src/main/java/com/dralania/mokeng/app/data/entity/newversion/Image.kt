/*
 * Immutable record pairing an image URL with its id, title and cover height and width.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class Image(
    val id: String,
    val title: String,
    val url: String,
    val coverHeight: Int,
    val coverWidth: Int
)
