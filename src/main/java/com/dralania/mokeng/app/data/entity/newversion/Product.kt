/*
 * Holds a product's id, name, cover picture and a nullable current price that defaults to empty.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class Product(
    val id: String,
    val name: String,
    val coverPic: String,
    val presentPrice: String? = ""
)
