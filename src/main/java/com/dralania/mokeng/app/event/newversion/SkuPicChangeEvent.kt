/*
 * Wraps a single pic string in a data class that compares by value.
 */
package com.dralania.mokeng.app.event.newversion

data class SkuPicChangeEvent(val pic: String)
