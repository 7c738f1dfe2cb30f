/*
 * Wraps one Long type; as a data class, two instances with the same type are equal.
 */
package com.dralania.mokeng.app.event

data class GameUpdateCastle(val type: Long)
