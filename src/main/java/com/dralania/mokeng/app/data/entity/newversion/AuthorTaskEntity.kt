/*
 * Mission progress record; counts are strings, so parse them before doing arithmetic.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuthorTaskEntity(
    val totalMissionNum: String,// 总任务数
    val doneMissionNum: String,// 已完成任务数
    val passNum: String,
    val missionList: List<AuthorMission>
)
