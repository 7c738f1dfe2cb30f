package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * Details of an agent, shown in StudioAgentInfoDialog (passed there as a Serializable argument).
 */
data class AgentDetail(
    val title: String,
    val avatar: String,
    val intro: String,
    val address: String,
    val targetVipLevel: Int
) : Serializable
