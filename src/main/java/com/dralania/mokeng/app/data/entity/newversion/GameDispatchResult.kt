/*
 * Serializable dispatch result holding a coordinate, attribute type, our surviving and lost
 * counts, enemy losses and popup state.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class GameDispatchResult(
    var coordinate: String,
    var type: Int, // 1 侦查属性 2 子弹属性 3 矿坑属性 4 兵工厂属性
    val weSurplusNum: Int,
    val weLossNum: Int,
    val enemyLossNum: Int,
    val state: Int // 1 不用弹出/用户未参战 2 用户参战,弹出
) : Serializable
