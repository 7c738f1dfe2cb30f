package com.dralania.mokeng.app.data.entity.newversion

//新首页 热卖数据类
data class HotSell(
    val id: String,
    val avatar: String,
    val name: String,
    val sort: Int,
    val price: String,
    val heatIndex: Int,
    val orderNum: Int,
    val reserveNum: Int,
    val type: Int,
    var type1: Int
)
