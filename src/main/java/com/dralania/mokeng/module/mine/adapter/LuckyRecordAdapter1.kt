/*
 * Binds draw records to text-only rows showing the user name, the SKU properties and targetName
 * followed by 赏. That last label is colored by child type, using the same grouping
 * LuckyRecordAdapter uses for its backgrounds.
 */
package com.dralania.mokeng.module.mine.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.RechargeRecord

class LuckyRecordAdapter1(data: MutableList<RechargeRecord>) :
    BaseQuickAdapter<RechargeRecord, BaseViewHolder>(
        R.layout.moli_item_record1,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: RechargeRecord) {

        // Calling toString on a null userName or skuProperties gives the text "null", and a null
        // targetName concatenates the same way.
        helper.setText(R.id.recharge_item_record_type, item.userName.toString())
        helper.setText(R.id.recharge_item_record_time, item.skuProperties.toString())
        helper.setText(R.id.recharge_item_record_money_type, item.targetName + "赏")
        helper.setTextColor(
            R.id.recharge_item_record_money_type,
            Color.parseColor(
                when (item.childType) {
                    4, 5 -> "#FFCE5F"
                    10 -> "#EB80F7"
                    11 -> "#88D4BC"
                    else -> "#E99C7B"
                }
            )
        )


    }

}
