/*
 * Immutable pair of two strings, key and value, compared by both.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class KeyValu(val key: String, val value: String)
