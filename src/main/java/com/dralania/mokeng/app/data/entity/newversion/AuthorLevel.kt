package com.dralania.mokeng.app.data.entity.newversion

//作者等级阶梯奖励
data class AuthorLevel(
    val level: String,//LV.1
    val rightsNum: String,//1项
    val upgradeText: String,//升级后可获得专属权益
    val current: Int,//1，已完成这级，区分升级按钮 升级(0)，去升级(1)和已完成(2)
    val progress: Int
)
