/*
 * Pairs the current user's own ranking entry with the full ranking list.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class MoLiRank(
    //我的排行
    val myRank: MoLiRankInfo,
    //魔力排行list
    val list: List<MoLiRankInfo>,
)
