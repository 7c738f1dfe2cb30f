/*
 * One immutable recharge record; money is text while diamond and num are Double.
 */
package com.dralania.mokeng.app.data.entity

data class RechargeRecord(

    val type: Int,

    val money: String,

    val coverPic: String,

    val des: String,

    val createTime: String,

    val diamond: Double,

    val num: Double,

    val userName: String,

    val skuProperties: String,

    val targetName: String,

    val childType: Int
)
