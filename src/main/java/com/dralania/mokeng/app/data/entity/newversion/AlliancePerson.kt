package com.dralania.mokeng.app.data.entity.newversion

/**
 * 用户参加校园活动
 *
 */
data class AlliancePerson(
        val id: String, //ID
        val userId: String, //用户ID
        val userName: String, //用户名称
        val userAvatar: String, //用户头像
        var doAction: Boolean, //是否已经报名 true：已经报名
        val score: String //分数
) {
}
