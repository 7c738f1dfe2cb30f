/*
 * Holds the lucky wheel's on/off state, its rule text and the luck value.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class MoLiLuckyInfo(
    /**
     * 是否开启魔力幸运转盘 -1未开启，1开启
     */
    val state: Int,
    val rule: String,
    /**
     * 幸运值
     */
    val luckValue: String
)
