package com.dralania.mokeng.app.data.entity.bean

import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.data.entity.newversion.Trans

/**
 * 提货点转账状态
 */
data class ProtoTransfer(
    val protoState: Int,
    val transList: List<Trans>,
    val skuList: List<Sku>?
)
