/*
 * Immutable value holders for one alliance prize scramble, with no logic; every score is kept as
 * text, so callers parse before doing arithmetic.
 */
package com.dralania.mokeng.app.data.entity.newversion

/**
 * userList defaults to null when omitted, and personNum is stored separately rather than derived
 * from its size.
 */
data class AlliancePrizeScramble(
        val id: String,
        //消耗钻石
        val settleScore: String,
        //好友钻石
        val friendScore: String,
        //自己最高钻石
        val maxHelpScore: String,
        //帮忙钻石
        val totalScore: String,
        //结束时间
        val overTimestamp: Long,
        //结算奖品图
        val prizeImg: String,
        //结算奖品名
        val prizeName: String,
        //规则
        val rule: String,
        //好友参与人数
        val personNum: Int,
        //参与人信息
        val userList: List<AlliancePerson>? = null
)
