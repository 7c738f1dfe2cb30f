package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A ranked product of the horizontal viewpager floor (sort is its rank). Serializable, as pages
 * of them are handed to HorizontalViewpagerPageFragment.
 */
data class TangramHorizontalViewpager(
    val id: String,
    val name: String,
    val coverPic: String,
    val presentPrice: Double,
    val sort: Int,
    val studioName: String? = null,
    val studioAvatar: String? = null
) : Serializable
