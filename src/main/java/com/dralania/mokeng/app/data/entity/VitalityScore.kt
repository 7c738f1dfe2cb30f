package com.dralania.mokeng.app.data.entity

/**
 *
 * <p>活力值积分数据类</p>
 */
data class VitalityScore(
    val userId: String? = null,
    val userName: String? = null,
    val userAvatar: String? = null,
    val score: Int
)
