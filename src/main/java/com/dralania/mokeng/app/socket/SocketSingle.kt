/*
 * Wraps one SocketInfo, despite the plural field name chatRecords.
 */
package com.dralania.mokeng.app.socket

data class SocketSingle(
    val chatRecords: SocketInfo
)
