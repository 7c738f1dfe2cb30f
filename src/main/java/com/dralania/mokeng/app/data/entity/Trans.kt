/*
 * Immutable record that implements Serializable so Java object serialization can write it;
 * releasePrice is a String, unlike the Double presentPrice.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

data class Trans(
    val id: String,
    val name: String,
    val coverPic: String,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val presentPrice: Double,
    val skuProperties: String,
    val releasePrice: String,
    val overTime: String,
    val stage: String
) : Serializable
