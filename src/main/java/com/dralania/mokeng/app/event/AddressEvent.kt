package com.dralania.mokeng.app.event

import com.dralania.mokeng.app.data.entity.AddressInfo

/**
 * Posted on "TAG_Address": with the picked address, or empty after a new address was added (the
 * receivers then reload their address list).
 */
class AddressEvent(val addressInfo: AddressInfo? = null) {
    val isNewAddress: Boolean get() = addressInfo == null
}
