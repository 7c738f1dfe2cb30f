package com.dralania.mokeng.app.data.entity

/**
 * A refund request of an order. state 10/11 pending, 20.. refused, 30 refunded (see
 * OrderRefundDetailActivity); overTime is the seconds left to act. refundImg/refuseImg hold one
 * URL or several separated by ",".
 */
data class OrderRefundDetail(
    val id: String,
    val state: Int,
    val refundCode: String,
    val refundMoney: Double,
    val refundReason: String,
    val refundExplain: String? = null,
    val refundImg: String = "",
    val refuseReason: String? = null,
    val refuseExplain: String? = null,
    val refuseImg: String? = null,
    val refundSucText: String? = null,
    val refundInfoText: List<String>? = null,
    val applyTime: String,
    val successTime: String? = null,
    val overTime: Int = 0,
    val payChannel: String? = null,
    val pId: String,
    val pName: String,
    val pNum: Int,
    val pPrice: Double,
    val pCoverPic: String,
    val protoId: String,
    val userId: String,
    val targetId: String? = null,
    val targetNickName: String? = null,
    val targetAvatar: String? = null,
    val targetVipLevel: Int = 0
)
