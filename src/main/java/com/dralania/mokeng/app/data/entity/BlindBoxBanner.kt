package com.dralania.mokeng.app.data.entity

/**
 * One picture of the blind-box banner strip; stock 0 marks it as sold out.
 */
data class BlindBoxBanner(
    val imgUrl: String,
    val stock: Int,
    val isSelect: Boolean = false
)
