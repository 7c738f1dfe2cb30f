/*
 * One user-center home entry, in which only showCount and isShow can be reassigned in place.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class UserCenterHome(
    val id: String,
    val skuId: String,
    val state: Int,
    val coverPic: String,
    val buyCounts: Int,
    var showCount: Int,
    var isShow: Int,//0是转让，1是卡面图
    val targetId: String,
    val pId: String
)
