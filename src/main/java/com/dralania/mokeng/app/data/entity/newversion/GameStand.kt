/*
 * Serializable snapshot of one mining pit's standing game: the pit, its prize, the state code,
 * when the activity ends, and the scout mode. It also holds the current winner and the current
 * occupant as nested records.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class GameStand(
    val pitId: String,  //矿坑id
    val prize: String,  //奖品
    val state: Int,     // 1正常，2活动结束，3站桩周期结束
    val giftList: List<String>?,
    val activityEndTime: Long,  //毫秒数
    val soldierNum: Int,   //矿主周围的小兵数量
    val isScout: Int,//0:即不在侦查模式也没被侦查 1:在侦查模式下   2:没在侦查模式下但本人被侦查
    val restPeople: Int, //附近有多少其他用户在监工
    val winner: GameStandWin,
    val nowStation: GameStandNow,
    val tips: String,  //游戏时间文字描述
    val winSec: Int    //赢线时间
) : Serializable {
    /**
     * The winner record must also implement Serializable, because Java serialization of GameStand
     * writes every field and fails on any non-serializable one.
     */
    data class GameStandWin(
        val user_id: String,
        val hou: Int,
        val userName: String,
        val userAvatar: String,
        val avatarFrame: String,
    ) : Serializable

    /**
     * The current occupant keeps its start time both as a string and as seconds.
     */
    data class GameStandNow(
        val userId: String,
        val startTime: String,
        val userName: String,
        val userAvatar: String,
        val avatarFrame: String,
        val startTimeSec: Long,
    ) : Serializable
}
