package com.dralania.mokeng.app.data.entity.newversion

/**
 * @Description: 魔力
 */
data class MoLiRankInfo (
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val avatarFrame: String,
    //排名
    val rankNum: Int,
    //累计魔力值
    val magicNum:String,
    //冠军次数
    val champNum: Int,
    //vip 1：年费    -1：非年费会员
    val superVip: Int,
    //我的徽章
    val medalUrls: List<String>? =null,
    //上榜时间
    val rankTime: String,
    val totalMagicNum:Int
)
