/*
 * Holds an alert indicator and text, plus an integer action with its string parameter.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class TicketFreeJump(
    val isAlert: Int,
    val alertText: String,
    val action: Int,
    val param: String
)
