/*
 * Holds one badge's display text, reach and read flags, and progress toward a total. Every field
 * has a default, so an instance can be built with no arguments.
 */
package com.dralania.mokeng.app.data.entity

data class BadgeInfo(
    val imgUrl: String? = null,
    val intro: String? = null,
    val isReach: Int = 0 ,  //  是否达成徽章（1:已达成；2:未达成）
    val isRead: Int = 0,    //是否已阅读（1:否；2:是）
    val name: String? = null,   //标题
    val type: Int = 0,    //进度类型（1:人数；2:次数）
    val term: Int = 0,    //进度总量
    val termNow: Int = 0, //当前进度
    val reachTime: String? =null,
    val isMax: Int =0
)
