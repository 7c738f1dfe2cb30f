/*
 * Immutable product snapshot with prices; because it implements Serializable, any field added
 * later must also be serializable.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class ProductShare(
    val id: String,
    val name: String,
    val pic: String,
    val skuProperties: String,
    val price: Double,
    val totalPrice: Double,
    val showPayAll: Boolean = true,
    val reservePrice: Double? = null,
) : Serializable
