/*
 * Serializable data holder for one lottery entry the user joined, including their own draw state.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class LotteryProgress(
    val id: String,
    val name: String,
    val price: String,
    val coverPic: String,
    /**
     * 个人参与中奖状态 1 未开奖 2 已中奖 3 未中奖
     */
    val state: Int,
    val endTimeStr: String
): Serializable
