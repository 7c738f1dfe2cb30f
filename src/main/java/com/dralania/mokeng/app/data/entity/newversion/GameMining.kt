package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Serializable; all fields are read-only, and state takes 1, 2 or 3.
 */
data class GameMining(
    val giftList: List<String>,
    val activityTime: String, // 最近活动名称 + 时间
    val state: Int, // 1未开始 2进行中 3已结束
    val endTime: Long, // 结束延时
    val restPeople: Int // 有权开采的矿坑数量
) : Serializable
