package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * An agent in search results. Callers also build one with only id and userId set to open the
 * agent home page, so every field has a default.
 */
data class AgentInfo(
    var id: String? = null,
    var userId: String? = null,
    val title: String? = null,
    val intro: String? = null,
    val avatar: String? = null,
    val isFollow: Int = 0
) : Serializable
