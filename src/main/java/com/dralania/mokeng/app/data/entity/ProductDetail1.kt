package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * The MoLi (lucky-draw) view of a product (ProductService /product/getInfo, like ProductDetail).
 * bannerPic holds one URL or several separated by ","; prices are decimal strings.
 */
data class ProductDetail1(
    val id: String,
    val name: String,
    val description: String,
    val bannerPic: String? = null,
    val imageList: List<Image> = emptyList(),
    val diamondPrice: String,
    val marketPrice: String? = null,
    val minSellPrice: String,
    val orderNum: Int = 0,
    val isColl: Int = 0,
    val relationList: List<ProductRelation> = emptyList()
) : Serializable {

    /** A related lucky draw: its picture, the price of one draw and the draw rate. */
    data class ProductRelation(
        val pId: String,
        val proPicture: String,
        val price: String,
        val drawRate: String
    ) : Serializable {
        fun getpId(): String = pId
    }
}
