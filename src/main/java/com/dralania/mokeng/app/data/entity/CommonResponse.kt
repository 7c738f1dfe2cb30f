package com.dralania.mokeng.app.data.entity

/**
 * Envelope of every reply of the app's own server: code and msg are strings (e.g. "200",
 * "401"), result is the payload. A reply without a payload (Void routes) leaves result null.
 */
data class CommonResponse<T>(
    val code: String,
    val msg: String,
    val result: T
)
