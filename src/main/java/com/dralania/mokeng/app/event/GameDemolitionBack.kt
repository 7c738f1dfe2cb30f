/*
 * Pairs a Long type with a string count and implements Serializable for Java serialization.
 */
package com.dralania.mokeng.app.event

import java.io.Serializable

data class GameDemolitionBack(val type: Long, val count: String) : Serializable
