/*
 * Unchecked exception that carries a string error code, a message and the raw JSON; the companion
 * holds the known codes.
 */
package com.dralania.mokeng.app.utils

class ServiceException(val code: String, val msg: String, val json: String) : RuntimeException() {
    companion object {
        const val CUSTOM_EXCEPTION = "402"
        const val DATA_EXCEPTION = "401"
        const val RELOGIN_EXCEPTION = "403"
        const val BALANCE_EXCEPTION = "406"
        const val DIAMOND_EXCEPTION = "407"
    }
}
