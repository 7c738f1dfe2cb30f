package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * A delivery address of the user. Serializable, since it is passed back as a result extra.
 * isDefault is 1 for the default address.
 */
data class AddressInfo(
    val id: String,
    val reciver: String,
    val mobile: String,
    val address: String,
    val areaAddress: String,
    // Kotlin callers read fullAddress as a property and also call getFullAddress(); the
    // property's getter is renamed so that both forms compile.
    @get:JvmName("fullAddress")
    val fullAddress: String,
    val isDefault: Int
) : Serializable {
    fun getFullAddress(): String = fullAddress
}
