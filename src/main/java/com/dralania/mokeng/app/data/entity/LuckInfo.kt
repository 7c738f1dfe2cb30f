/*
 * Holds one product record (prices, stock counts, cover dimensions and Int-coded flags) and
 * implements Java Serializable.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * Only selected is mutable, so it can change after construction; avatarList is nullable and
 * defaults to null.
 */
data class LuckInfo(
    val id:String,
    val type:Int,
    val childType:Int,
    val name:String,
    val coverPic:String,
    val presentPrice:Double,
    val state:Int,
    val totalStock:Int,
    val stockState:Int,
    val totalStockAll:Int,
    val coverHeight:Int,
    val coverWidth:Int,
    val collNum:Int,
    val isDiamond:Int,
    val diamondPrice:Double,
    val isNew:Int,
    val isDsl:Int,
    val orderNum:Int,
    val skuProperties:String,
    val remark:String,
    var selected: Boolean,
    val avatarList:List<String>? = null
): Serializable
