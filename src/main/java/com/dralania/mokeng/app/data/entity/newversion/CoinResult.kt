/*
 * Immutable data carrier pairing two integer coin counts, with generated equals and copy.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class CoinResult(
    val totalCoinNum: Int,//当前累计可领取金币

    val myCoinNum: Int//我的账户金额积分
)
