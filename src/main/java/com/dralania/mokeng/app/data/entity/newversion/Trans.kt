/*
 * Holds one tradable listing as a read-only record: product and SKU identity, several separate
 * price figures, stock and purchase limits, and the publishing user's details and role.
 */
package com.dralania.mokeng.app.data.entity.newversion

/**
 * Every property is a val, so changed values have to come from the generated copy().
 */
data class Trans(

    val pId:String,

    val pName: String,

    val supplementPrice: Double,     //补充的剩余关联可售货品价格

    val floatPrice: Double, //计算出来的求购的浮动价格

    val nowPrice: Double,

    val oldPrice: Double,

    val price: Double,

    val type: Int,

    val availableStock: Int,

    val expressType: Int,

    val floatType: Int,     //0不浮动，1浮动     判断是否有浮动价格

    val isAuth: Int,//1：官方，3：鉴别师，4：渠道经理

    val limitBuy: Int,

    val oneself: Int, //0可交易，1不可

    val skuId: String,

    val skuPicture: String,

    val skuProperties: String,

    val userAvatar: String,

    val userId: String,

    val publishTargetId: String,

    val userName: String,

    val userRole: Int,

    val reserveCard: Int,
)
