/*
 * Serializable record whose String fields default to null, while the Int sort must always be
 * given.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

data class LuckCongratulation(
    val skuProperties: String? = null,
    val skuPicture: String? = null,
    val id: String? = null,
    val remark: String? = null,
    val sort: Int
) : Serializable {
}
