package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A reservation of a product by the user. shopSku lists the sku values separated by ",";
 * rankNum and luckRate are display texts (queue position and chance), stateText describes state.
 */
data class ReserveInfo(
    val id: String,
    val reserveId: String,
    val protoId: String,
    val name: String,
    val coverPic: String,
    val presentPrice: Double,
    val shopSku: String,
    val state: Int,
    val stateText: String,
    val rankNum: String,
    val luckRate: String
) : Serializable
