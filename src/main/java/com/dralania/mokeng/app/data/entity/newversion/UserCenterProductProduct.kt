/*
 * Carries a product's name, cover picture, SKU property text and price.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class UserCenterProductProduct(
        val name: String,        //名称
        val coverPic: String,   //封面图
        val skuProperties: String,
        val price: Double,
)
