/*
 * Immutable prop record; price is kept as text, counts as Ints.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class PropInfo(
    val propId: String,
    val intro: String,
    val img: String,
    val price: String,
    val des: String,
    val num: Int,
    val overLap: Int
)
