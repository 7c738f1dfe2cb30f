/*
 * Ranking data: a list of entries plus an optional own entry that defaults to null.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class GameRankBean(
    val myRank: GameRank? = null,
    val list: List<GameRank>
) {
    /**
     * One ranking row; only floatNum may be null.
     */
    data class GameRank(
        val id: String,
        val name: String,
        val avatar: String,
        val totalScore: String,
        val rankNum: Int,
        val floatType: Int,
        val floatNum: String?,
        val level: String,
    )
}
