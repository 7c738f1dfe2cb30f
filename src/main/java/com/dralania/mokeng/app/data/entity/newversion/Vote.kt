/*
 * Carries one vote with its name, total count and options; isVote is a var, so it can change after
 * construction.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class Vote (

    val id: String,

    /**
     * 当前用户是否参与了该投票0未选中1已选择
     */
    var isVote: Int,
    val name: String,
    val totalVoteNum: Int,
    val optionList: List<VoteOption>) : Serializable
