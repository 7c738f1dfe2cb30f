package com.dralania.mokeng.app.data.entity

/**
 * The after-sale request of an order, shown in OrderAfterSaleDialog. picUrls may be missing.
 */
data class AfterSaleInfo(
    val pName: String,
    val pNum: Int,
    val pPrice: Double,
    val pCoverPic: String,
    val picUrls: List<String>? = null,
    val reason: String
)
