package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A studio in search results. Callers also build one with only id and userId set to open the
 * studio home page, so every field has a default.
 */
data class StudioInfo(
    var id: String? = null,
    var userId: String? = null,
    val title: String? = null,
    val intro: String? = null,
    val avatar: String? = null
) : Serializable
