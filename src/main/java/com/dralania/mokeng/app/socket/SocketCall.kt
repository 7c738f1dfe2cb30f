/*
 * Immutable value pairing a nickname and avatar string with an integer callNum.
 */
package com.dralania.mokeng.app.socket

data class SocketCall(
    val nickName: String,
    val avatar: String,
    val callNum: Int
)
