package com.dralania.mokeng.app.data.entity.newversion

//作者中心 基本信息统计
data class AuthorIncome(
    val totalMoney: String,
    val yesMoney: String,
    val dynamicNum: String,
    val effectMoney: String,
    val totalDiamond: String,
    val yesDiamond: String,
    val yesGrassMoney: String,
    val totalGrassMoney: String,
    val yesVideoMoney: String,
    val totalVideoMoney: String,

    val cashTips:String
)
