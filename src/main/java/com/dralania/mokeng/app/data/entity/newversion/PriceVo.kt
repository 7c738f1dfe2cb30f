package com.dralania.mokeng.app.data.entity.newversion

/***
 * 价格区间
 */

data class PriceVo(
    val desc: String,
    val lowPrice: String,
    val highPrice: String,
    var isSelected: Boolean = false
)
