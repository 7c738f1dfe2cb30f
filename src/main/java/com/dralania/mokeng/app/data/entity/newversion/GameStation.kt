/*
 * Plain data holder for one pit shown on the map, with its soldier counts and thief income.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class GameStation(
    val id: String,  //用户id
    val state: Long,
    val coverPic: String,
    val coordinate: String,
    val safeSoldierNum: Int,
    val thiefSoldierNum: Int,
    val thiefIncomePrice: Int,
    val m: Int,
    val s: String,
    val type: Int  // 1.角色自己的1000m以内的矿坑2.附近其他人的矿坑
)
