/*
 * Carries a product's id, name and cover picture as one immutable value.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class TransAndSpotProduct(
    val id: String,
    val name: String,//产品名称
    val coverPic: String
)
