/*
 * Holds one alliance's prize standing as an immutable Serializable value: rank, total score, match
 * count, distribution state and earned match rewards, plus optional next-level reward lists.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Flags are Int codes, not Boolean, so callers compare them with 1. Java serialization of an
 * instance succeeds only if MatchContent is also Serializable.
 */
data class AlliancePrize(
    //是否为大药工会1是
    val isBig: Int,
    //排名
    val rankNum: Int,
    //是否分发奖励：1是 0否
    val distribution: Int,
    //大药奖励图片
    val bigPrize: String? = null,
    //大药奖励图片2
    val bigPrize2: String? = null,
    //大药组合中某个字的id
    val bigName: String,
    //大药组合中某个字的id2
    val bigName2: String,
    //总积分
    val scoreNum: Int,
    //匹配数
    val pitNum: Int,
    //分发奖励数量
    val rewardDiamond: String? = null,
    //匹配奖励
    val myPrize: MutableList<MatchContent>,
    val nextReward: MatchContent? = null,
    val nextLv1: MutableList<MatchContent>? = null,
    val nextLv2: MutableList<MatchContent>? = null,
    val nextLv3: MutableList<MatchContent>? = null,
    val nextLv4: MutableList<MatchContent>? = null
) : Serializable
