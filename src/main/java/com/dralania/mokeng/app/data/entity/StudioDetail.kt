package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A studio in the studio list, also shown in StudioAgentInfoDialog.
 */
data class StudioDetail(
    val id: String,
    val title: String,
    val avatar: String,
    val intro: String
) : Serializable
