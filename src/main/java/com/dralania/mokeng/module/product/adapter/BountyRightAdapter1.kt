/*
 * Binds LuckRecord rows for a history list that always uses one layout and colors the target text
 * by childType.
 */
package com.dralania.mokeng.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckRecord
import com.dralania.mokeng.app.utils.TimeUtils

class BountyRightAdapter1(data: MutableList<LuckRecord>) :
    BaseQuickAdapter<LuckRecord, BaseViewHolder>(R.layout.bounty_item_right1, data) {
    override fun convert(helper: BaseViewHolder, item: LuckRecord) {
        // The row prefers createTimeStamp formatted by TimeUtils.format1. When the stamp is null,
        // it falls back to the preformatted createTimeMinStr.
        helper.setText(
            R.id.bounty_record_time,
            item.createTimeStamp?.let { TimeUtils.format1(it) } ?: item.createTimeMinStr
        )
            .setText(R.id.bounty_record_name, item.userName)
            .setText(R.id.bounty_record_sku, item.skuProperties)
            .setText(R.id.bounty_record_normal_text1, item.targetName)
            .setTextColor(
                R.id.bounty_record_normal_text1,
                when (item.childType) {
                    // Both texts share one palette: gold for childType 4 and 5, purple for 10,
                    // blue for 11 and white for any other value. For example, childType 12 shows
                    // white here, while BountyRightAdapter colors it yellow.
                    4, 5 -> mContext.resources.getColor(R.color.moli_color_gold)
                    10 -> mContext.resources.getColor(R.color.moli_color_purple)
                    11 -> mContext.resources.getColor(R.color.moli_color_blue)
                    else -> mContext.resources.getColor(R.color.white)
                }
            )
            .setTextColor(
                R.id.bounty_record_normal_text2,
                when (item.childType) {
                    4, 5 -> mContext.resources.getColor(R.color.moli_color_gold)
                    10 -> mContext.resources.getColor(R.color.moli_color_purple)
                    11 -> mContext.resources.getColor(R.color.moli_color_blue)
                    else -> mContext.resources.getColor(R.color.white)
                }
            )
    }

}
