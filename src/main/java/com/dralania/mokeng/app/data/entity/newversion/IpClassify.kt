/*
 * Immutable record of an id, imgUrl, name and Int jumpType code.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class IpClassify(val id: String, val imgUrl: String, val name: String, val jumpType: Int)
