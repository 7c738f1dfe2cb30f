package com.dralania.mokeng.app.data.entity

/**
 * A product in a product list (ProductService productList and the agent/recommend lists), turned
 * into list cards by AdapterDataFactory.fromProduct/fromProductAgent. floatType 1 is a price
 * rise and 2 a saving of floatPrice.
 */
data class ProductInfo(
    val id: String,
    val name: String,
    val coverPic: String,
    val coverWidth: Int = 0,
    val coverHeight: Int = 0,
    val presentPrice: Double = 0.0,
    val diamondPrice: Double? = null,
    val marketPrice: String? = null,
    val floatType: Int = 0,
    val floatPrice: Double = 0.0,
    val type: Int,
    val isMokengHouse: Int = 0,
    val totalStock: Int = 0,
    val orderNum: Int = 0,
    val collNum: Int = 0,
    val userRole: Int = 0,
    val isSuperVip: Int = 0,
    val isAuth: Int = 0
)
