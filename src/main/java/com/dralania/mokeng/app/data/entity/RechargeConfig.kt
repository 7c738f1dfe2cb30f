/*
 * Bundles user balances, rule text and the RechargeAmount options; rate defaults to 1.
 */
package com.dralania.mokeng.app.data.entity

data class RechargeConfig(

    val userMoney: Double,

    val userDiamond: Double,

    val cashSwitch: Int,

    val rechargeText: String? = null,

    val rule: String,

    val rate: Int = 1,

    val configList: MutableList<RechargeAmount>

    )
