package com.dralania.mokeng.app.data.entity.newversion

/**
 * price is null unless type is 1; isGet, selected and isWear can change after construction.
 */
data class Frame(
    val id: String,
    val name: String, // 名称
    val intro: String, // 简介
    val showImg: String, // 展示图片
    val realImg: String, // 头像图片
    val type: Int, // 0 免费 1 可兑换 2 不可兑换
    val coin: String, // 积分
    val price: String?, // 价格 如是type不等于1就没有该字段
    var isGet: Int, // 是否领取
    var selected: Boolean,
    var isWear: Int // 是否佩戴:0未佩戴,1已佩戴
)
