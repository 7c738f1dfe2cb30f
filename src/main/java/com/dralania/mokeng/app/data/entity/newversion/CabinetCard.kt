/*
 * Describes one cabinet card series with owned and total counts plus its SKU entries.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.LuckType

data class CabinetCard(
    val id: String,
    val name: String,
    val coverPic: String,
    val cardNum: Int, //卡片总数量
    val haveCardNum: Int,//已拥存数量
    val skuList: List<LuckType>
)
