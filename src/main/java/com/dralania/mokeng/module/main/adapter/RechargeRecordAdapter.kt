/*
 * Binds RechargeRecord rows with a description, a time, a sign and an amount. Each row's
 * background is chosen from its position, so the list reads as one card.
 */
package com.dralania.mokeng.module.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.RechargeRecord

class RechargeRecordAdapter(data: MutableList<RechargeRecord>) : BaseQuickAdapter<RechargeRecord, BaseViewHolder>(R.layout.recharge_item_record, data) {
    override fun convert(helper: BaseViewHolder, item: RechargeRecord) {
        helper.setText(R.id.recharge_item_record_type, item.des.toString())
        helper.setText(R.id.recharge_item_record_time, item.createTime.toString())
        // Type 1 is shown with a plus and the black color; every other type is shown with a minus
        // and orange. The two setTextColor calls below make the same choice, written in opposite
        // order.
        helper.setText(R.id.recharge_item_record_money_type, if (item.type == 1) "+" else "-")
        helper.setText(R.id.recharge_item_record_money, item.money.toString())
        helper.setTextColor(R.id.recharge_item_record_money, mContext.resources.getColor(if (item.type == 1) R.color.custom_black else R.color.app_color_orange))
        helper.setTextColor(R.id.recharge_item_record_money_type, mContext.resources.getColor(if (item.type != 1) R.color.app_color_orange else R.color.custom_black))
        // A lone row gets the fully rounded shape.
        if (itemCount == 1)helper.itemView.setBackgroundResource(R.drawable.shape_c_ffffff_12)
        else {
            // The first row gets the top shape, the last row gets the bottom shape, and the middle
            // rows get plain white. For example, with 3 rows, positions 0, 1 and 2 get top, white
            // and bottom.
            when (helper.adapterPosition) {
                0 -> helper.itemView.setBackgroundResource(R.drawable.shape_c_ffffff_top)
                itemCount - 1 -> helper.itemView.setBackgroundResource(R.drawable.shape_c_ffffff_bottom)
                else -> helper.itemView.setBackgroundResource(R.color.custom_white)
            }
        }
    }


}
