/*
 * Bundles a SKU's product details, an optional proto record and its order list.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.OrderDetail

/**
 * Only protoInfo has a default (null), so every other field must be passed explicitly.
 */
data class UserCenterProduct(
        var skuId: String,
        var isShow: Int,
        var userName: String,
        var ownProNum: Int,
        val productInfo: UserCenterProductProduct,
        val protoInfo: UserCenterProductProto? = null,
        val orderList: List<OrderDetail>
)
