/*
 * Describes one vote option with its count; chose defaults to false, and chose and totalVoteNum
 * can change later.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class VoteOption(
    val id: String,
    val name: String,
    /**
     * 当前用户是否参与了该投票0未选中1已选择
     */
    val isVote: Int,
    val num: Int,

    var chose: Boolean = false,
    var totalVoteNum: Int
) : Serializable
