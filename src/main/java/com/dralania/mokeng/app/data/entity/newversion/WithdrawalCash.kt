/*
 * Holds withdrawal amounts as BigDecimal alongside Int flags and an account nickname.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.math.BigDecimal

data class WithdrawalCash (
    val dayMaxMoney: BigDecimal,
    val money: BigDecimal,
    val isRealAuth: Int,
    val isBandAli: Int,
    val aliNickName: String)
