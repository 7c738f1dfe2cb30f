/*
 * Immutable prop record that implements Serializable, so instances can go through Java object
 * serialization.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class GameProp constructor(
    val id: String,
    val action: Int,
    val price: String,
    val type: Int,
    val myNum: Int,
    val smallImg: String,
    val intro: String
) : Serializable
