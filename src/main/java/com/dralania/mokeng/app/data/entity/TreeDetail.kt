/*
 * Groups a TreeProduct with LuckType and PitInfo lists and a balance held as a Double.
 */
package com.dralania.mokeng.app.data.entity

data class TreeDetail(
    val skuList: MutableList<LuckType>,
    val pitList: MutableList<PitInfo>,
    val product: TreeProduct,
    val userMoney: Double,
)
