/*
 * Holds product fields; only isColl is var, so it alone can change after construction.
 */
package com.dralania.mokeng.app.data.entity

import java.math.BigDecimal

data class TreeProduct(
    val childType: Int,
    var isColl: Int,
    val name: String,
    val num: String,
    val coverPic: String,
    val id: String,
    val shareText: String,
    val diamondPrice: BigDecimal,
)
