/*
 * Wraps a mutable SocketInfo list, so holders can change its contents in place.
 */
package com.dralania.mokeng.app.socket

data class SocketMultiple(
    val chatRecords: MutableList<SocketInfo>
)
