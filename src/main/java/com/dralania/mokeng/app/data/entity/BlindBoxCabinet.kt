package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * An item in the user's blind-box cabinet (won and not yet delivered or recovered). state 132
 * marks an item that cannot be delivered; recoverMoney/recoverDiamond are what recovering it
 * pays. Serializable, as single items and lists are passed between screens.
 */
data class BlindBoxCabinet(
    val id: String,
    val pId: String,
    val pName: String,
    val pType: Int,
    val childType: Int,
    val protoId: String,
    val coverPic: String,
    val skuProperties: String,
    val state: Int,
    val orderMoney: Double,
    val marketPrice: String? = null,
    var customPrice: String? = null,
    // getRecoverMoney() is also called explicitly; the property getter is renamed so that both
    // forms compile.
    @get:JvmName("recoverMoney")
    val recoverMoney: Double? = null,
    val recoverDiamond: Double = 0.0,
    val remark: String,
    val targetName: String,
    var isSelect: Boolean = false,
    // The count shown in the order list; 1 unless the server sends another.
    val selectCount: Int = 1
) : Serializable {
    // Java-style accessors that some callers use next to the properties.
    fun getpId(): String = pId

    fun getpName(): String = pName

    fun getpType(): Int = pType

    fun getRecoverMoney(): Double? = recoverMoney
}
