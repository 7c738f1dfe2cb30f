package com.dralania.mokeng.app.data.entity.newversion

//新首页 历史浏览数据类
data class HistoryBrowse(
    val id: String,
    val name: String,
    val coverPic: String,
    val price: String,
    val presentPrice: String,
    var collNum: Int,
    val day: String,
    val month: String,
    val firstFlag: Boolean,
    val lastFlag: Boolean,
    var isColl: Int,
    val isSuperVip: Int,
    val state: Int,
    val type: Int,
    val userRole: Int,
    val stockState: Int
)
