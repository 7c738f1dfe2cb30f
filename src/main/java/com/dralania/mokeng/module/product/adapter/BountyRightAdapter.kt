/*
 * Binds LuckRecord history rows with time, user name and SKU properties. Each row shows targetName
 * either in a colored layout for childType 3 or in a normal layout for every other type.
 */
package com.dralania.mokeng.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckRecord

class BountyRightAdapter(data: List<LuckRecord>) :
    BaseQuickAdapter<LuckRecord, BaseViewHolder>(R.layout.bounty_item_right, data) {
    override fun convert(helper: BaseViewHolder, item: LuckRecord) {
        // The two setGone calls use opposite conditions, so exactly one of the color and normal
        // layouts is visible for any childType.
        helper.setText(R.id.bounty_record_time, item.createTimeMinStr)
            .setText(R.id.bounty_record_name, item.userName)
            .setText(R.id.bounty_record_sku, item.skuProperties)
            .setGone(R.id.bounty_record_color_layout, item.childType == 3)
            .setGone(R.id.bounty_record_normal_layout, item.childType != 3)
        if (item.childType == 3) {
            helper.setText(R.id.bounty_record_color_text, item.targetName)
        } else {
            // Both normal texts get the same color: red for childType 4, yellow for 10 through 13
            // and black otherwise. text2 only gets its color here, because its text is not set in
            // this adapter.
            helper.setText(R.id.bounty_record_normal_text1, item.targetName)
                .setTextColor(
                    R.id.bounty_record_normal_text1,
                    when (item.childType) {
                        4 -> mContext.resources.getColor(R.color.custom_red)
                        in 10..13 -> mContext.resources.getColor(R.color.custom_yellow)
                        else -> mContext.resources.getColor(R.color.custom_black)
                    }
                )
                .setTextColor(
                    R.id.bounty_record_normal_text2,
                    when (item.childType) {
                        4 -> mContext.resources.getColor(R.color.custom_red)
                        in 10..13 -> mContext.resources.getColor(R.color.custom_yellow)
                        else -> mContext.resources.getColor(R.color.custom_black)
                    }
                )
        }
    }

}
