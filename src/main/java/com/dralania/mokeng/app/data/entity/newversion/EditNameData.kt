/*
 * Java Serializable value in which isFirst defaults to 0 and price to null.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class EditNameData(
    val isFirst: Int = 0,//是否首次修改
    val price: String? = null//所需费用
): Serializable
