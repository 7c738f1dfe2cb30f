package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * 赛季信息
 *
 */
data class AllianceMatch(val nowName: String, //当前赛季名称
                         val lastName: String, //上个赛季名称
                         val lastName2: String, //上上个赛季名称
                         val lastUnion: AllianceInfo? = null, //上个赛季排名
                         val lastUnion2: AllianceInfo? = null, //上上个赛季排名
                         val reward: MatchContent? = null, //赛季奖励
                         val lv1: List<MatchContent>? = null, //第一档赛季明细
                         val lv2: List<MatchContent>? = null, //第二档赛季明细
                         val lv3: List<MatchContent>? = null, //第三档赛季明细
                         val lv4: List<MatchContent>? = null //第四档赛季明细
                         ): Serializable {
}
