package com.dralania.mokeng.app.data.entity.newversion

/**
 * isSign and newsRead use 1 for yes and 2 for no, not 0 and 1.
 */
data class GameHomeData(
    val coin: String, // 镑币
    val userPitNum: String, // 矿坑数量
    val isSign: Int, // 是否签到 1是 2否
    val tips: List<String>, // 首页轮播短信
    val newsRead: Int // 消息红点 1显示 2不显示
)
