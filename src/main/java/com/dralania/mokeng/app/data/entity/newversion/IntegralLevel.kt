/*
 * Immutable record pairing an Int level and score with a name.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class IntegralLevel(val level: Int, val name: String, val score: Int)
