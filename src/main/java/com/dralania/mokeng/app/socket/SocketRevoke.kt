/*
 * Pairs a group ID with a message ID; equality compares both strings.
 */
package com.dralania.mokeng.app.socket

data class SocketRevoke(
    val groupId: String,
    val messageId: String
)
