/*
 * Serializable record whose downloadUrl is optional, defaulting to null; others required.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class MuseumInfo(
    val videoUrl: String,
    val isOnline: Int,
    val downloadUrl: String? = null
) : Serializable
