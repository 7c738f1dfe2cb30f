/*
 * Order entry whose selected flag, the only var, starts false and may change.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class DispatchInfo(
    val orderId: String,
    val coverPic: String,
    val todayPrice: String,
    val isDispatch: Int,
    var selected: Boolean = false
)
