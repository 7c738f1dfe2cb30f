/*
 * Pairs money and count, both kept as strings, in a data class that compares by value.
 */
package com.dralania.mokeng.app.event

data class GameThiefBack(val money: String, val count: String)
