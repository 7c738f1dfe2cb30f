/*
 * Bundles the card list under pId with total, owned and maximum counts plus energy.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.LuckType

data class CardListInfo(
    val pId: String,
    val cardNum: Int, //卡片总数
    val haveCardNum: Int, //已拥有数量
    val maxCardNum: Int, //塑形领取卡总数
    val energy: Double, //能量
    val cardList: List<LuckType>//卡列表
)
