package com.dralania.mokeng.app.utils.network

/**
 * The kind of network the device is on.
 */
enum class NetWorkState {
    NONE,
    WIFI,
    GPRS
}
