/*
 * Carries a big-prize result as a Serializable value: the winning union's id, name and avatar, and
 * an optional list of per-union entries.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class AlliancePrizeBig(
    val title: String? = null,
    val bigNum: String,
    val unionId: String,
    val winUnionName: String,
    val winUnionAvatar: String,
    val lastList: List<AlliancePrizeBigItem>? = null
) : Serializable {
    /**
     * Counts here are Strings, so parse them before any arithmetic or numeric sorting.
     */
    data class AlliancePrizeBigItem(
        val unionId: String,
        val unionName: String,
        val unionAvatar: String,
        val matchNum: String,
        val bigPitNum: String,
        val bigPrizeImg: String
    ) : Serializable
}
