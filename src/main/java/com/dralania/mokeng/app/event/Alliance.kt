/*
 * Holds one read-only intro string in a plain class, not a data class.
 */
package com.dralania.mokeng.app.event

class Alliance(
    val intro: String,
)
