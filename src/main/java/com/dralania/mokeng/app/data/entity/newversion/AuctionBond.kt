/*
 * Describes one item's deposit record; the deposit amount is kept as text rather than a number,
 * and separate fields track auction state and order state.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuctionBond(
        val pName: String,                  /* 艺品名称 */
        val coverPic: String,               /* 封面图 */
        val totalMoney: String,             /* 保证金 */
        val payType: Int,                   /* 是否扣除保证金 */
        val state : Int ,                   /* 拍卖状态 */
        val orderState : Int ,              /* 订单状态 */
        val payBondTime: String,           /* 竞拍保证金时间 */
        val returnBondTime: String         /* 退回保证金时间 */
)
