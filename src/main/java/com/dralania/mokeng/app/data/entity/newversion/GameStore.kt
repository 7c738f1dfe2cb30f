/*
 * Serializable store item; its price and owned count are kept as strings.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class GameStore(
    val id: String,
    val price: String,
    val intro: String,
    val img: String,
    val myNum: String
) : Serializable
