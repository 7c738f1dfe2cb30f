package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A circle (topic group). applyState is overwritten with the result of a join request.
 */
data class CircleInfo(
    val id: String,
    val name: String? = null,
    val intro: String? = null,
    val avatar: String? = null,
    val personNum: Int = 0,
    var applyState: Int = 0
) : Serializable
