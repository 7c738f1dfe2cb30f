package com.dralania.mokeng.app.data.entity.newversion

/**
 * 闲置转让订单实体
 */
data class SecondHand(
        //可购买数量
        val availableStock: Int,
        //封面图
        val coverPic: String,
        //运送方式
        val expressType: Int,
        val isAuth: Int,
        val limitBuy: Int,
        val nowPrice: Double,
        val pId: String,
        //藏品名称
        val pName: String,
        val price: Double,
        val skuId: String,
        //属性
        val skuProperties: String,

        val type: Int,
        val isMokengHouse: Int,
        var oneself: Int,
        val floatType: Int,
        val floatPrice: Double,
        val userAvatar: String,
        val userId: String
)
