/*
 * Carries a Long type plus Int completeType and leftSecond, and compares by value.
 */
package com.dralania.mokeng.app.event

data class GameQuick(val type: Long, val completeType: Int, val leftSecond: Int)
