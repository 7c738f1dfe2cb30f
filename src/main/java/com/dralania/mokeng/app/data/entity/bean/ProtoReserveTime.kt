/*
 * Carries a reservation start date and time limit as list row type 3, with no expandable children.
 */
package com.dralania.mokeng.app.data.entity.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ProtoReserveTime(
    val reserveStartDate:String,
    val overTime:Int
):MultiItemEntity{
    override fun getItemType(): Int {
        return 3
    }

}
