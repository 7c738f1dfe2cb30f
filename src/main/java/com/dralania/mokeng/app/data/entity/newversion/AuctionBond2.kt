/*
 * Combines a deposit record with the auction's record list; only orderId is nullable, so readers
 * must handle a missing order.
 */
package com.dralania.mokeng.app.data.entity.newversion

/**
 * Unlike AuctionBond, the price is text, the deposit is a Double, and sendTime is a Long rather
 * than a string.
 */
data class AuctionBond2(
        val nowPrice: String,   /* 当前价格 */
        val payBondTime: String,           /* 竞拍保证金时间 */
        val returnBondTime: String,         /* 退回保证金时间 */
        val bondDeduTime: String,           /* 履约保证金时间 */
        val sendTime: Long,              /* 发送时间 */
        val pName: String,                  /* 艺品名称 */
        val coverPic: String,               /* 封面图 */
        val bondPrice: Double,             /* 保证金 */
        val bondState: Int,                   /* 保证金状态 */
        val bondPayType: String,              /*扣款类型*/
        val state: Int,             /* 拍卖状态 */
        val recordList: List<AuctionRecord>,
        val orderId: String?,                   /*订单ID，可为空*/
        val desText: String                   /*扣款说明*/

)
