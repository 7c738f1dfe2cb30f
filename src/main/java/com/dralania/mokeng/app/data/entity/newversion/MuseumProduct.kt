/*
 * Immutable product record with cover size, intro, SKU properties, Double price, purchase limit
 * and stock, no defaults.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class MuseumProduct(
    val id:String,
    val coverPic:String,
    val coverHeight:Int,
    val coverWidth:Int,
    val intro:String,
    val skuProperties:String,
    val name:String,
    val price:Double,
    val limitBuy:Int,
    val stock:Int,
)
