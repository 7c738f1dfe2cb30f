package com.dralania.mokeng.app.data.entity.newversion

/**
 * <pre>
 *   desc: VIP信息
 * </pre>
 */
data class VipInfo (

    val vipPrice: String,
    val nickName: String,
    val avatar: String,
    val superVip: Int,
    val superVipEndTime: String)
