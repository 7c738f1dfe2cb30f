package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.OrderDetail

//盲盒加密code信息
data class GiftInfo(
    val id: String,
    val userName: String,
    val targetName: String,
    val state: Int,
    val code: String,
    val overTimeStr: String,
    val childOrderList: MutableList<OrderDetail.BlindBox>
)
