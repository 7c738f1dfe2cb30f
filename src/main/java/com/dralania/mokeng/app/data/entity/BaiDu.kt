package com.dralania.mokeng.app.data.entity

/**
 * Raw reply of the Baidu geocoder (no CommonResponse envelope): status "OK" on success, and the
 * address parts of the location under result.addressComponent.
 */
data class BaiDu(
    val status: String,
    val result: Result? = null
) {
    data class Result(
        val addressComponent: AddressComponent? = null
    )

    data class AddressComponent(
        val province: String? = null,
        val city: String,
        val district: String? = null
    )
}
