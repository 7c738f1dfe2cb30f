/*
 * A shipping option and its fee. The fee is nullable and defaults to zero.
 */
package com.dralania.mokeng.app.data.entity

data class Express(
    val expressType: Int, //-1:自提；0:到付；>0:包邮线
    val expressPrice: Double? = 0.0 //运费
)
