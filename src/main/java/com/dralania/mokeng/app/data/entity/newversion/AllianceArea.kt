/*
 * Alliance-area payload: an optional title and union summary, a required reward summary, and a
 * mutable Coordinate list.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceArea(
    val title: String? = null,
    val myUnionInfo: MyUnionInfo? = null,
    val rewardInfo: RewardInfo,
    val list: MutableList<Coordinate>
) {
    data class MyUnionInfo(
        val id: String,
        val name: String,
        val avatar: String,
        val weekScore: String,
        val rankNum: String,
        val remark: String
    )

    /**
     * Amounts are strings, so arithmetic on them needs parsing first.
     */
    data class RewardInfo(
        val totalDiamond: String,
        val rewardDiamond: String,
        val percentDiamond: String,
        val surplusDiamond: String
    )
}
