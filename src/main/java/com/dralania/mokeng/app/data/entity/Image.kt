package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A detail picture of a product; coverWidth/coverHeight give its size in pixels (0 when unknown).
 * Serializable, as it is held in ProductDetail.
 */
data class Image(
    val url: String,
    val coverWidth: Int = 0,
    val coverHeight: Int = 0
) : Serializable
