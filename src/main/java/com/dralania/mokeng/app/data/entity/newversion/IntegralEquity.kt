/*
 * Immutable record of three strings: imgUrl, intro text and name.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class IntegralEquity(val imgUrl: String, val intro: String, val name: String)
