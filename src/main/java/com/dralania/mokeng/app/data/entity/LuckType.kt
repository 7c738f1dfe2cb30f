/*
 * Holds one entry as a Serializable data class, and every property is a String, Int, Double or
 * Boolean; selected and selectedCount are the only mutable ones.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * Changing selected or selectedCount also changes equals and hashCode, so an instance can get lost
 * in a hash-based collection if it is mutated there.
 */
data class LuckType(
        val id: String,
        val protoId: String? = null,
        val skuProperties: String? = null,
        val skuPicture: String? = null,
        val skuName: String? = null,
        val skuLabel: String? = null,
        val marketPrice: String? = null,
        val availableStock: Int,
        val availableStockAll: Int,
        val drawRate: String? = null,
        val remark: String? = null,
        val relationId: String? = null,
        val sort: Int,
        val isWish: Int,
        val isKing: Int,
        var selected: Boolean = false,
        val skuPictureGrey: String,
        val saleNum: Int,
        var selectedCount: Int,
        val isGet: Int,
        val price: Double,
        val overTimeStr: String? = null,
        val pId: String? = null,
        val isNew: Int,
        val state: Int
) : Serializable
