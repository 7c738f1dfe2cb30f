/*
 * Binds each RechargeRecord to a row with description, time, a signed diamond amount and a
 * background shaped by the row's place in the list.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.RechargeRecord

class DiamondRecordAdapter(data: MutableList<RechargeRecord>) : BaseQuickAdapter<RechargeRecord, BaseViewHolder>(R.layout.recharge_item_record, data) {

    override fun convert(helper: BaseViewHolder, item: RechargeRecord) {
        with(helper) {
            with(item) {
                setText(R.id.recharge_item_record_type, "$des")
                setText(R.id.recharge_item_record_time, "$createTime")
                // type == 1 is the only credit case, shown as + in custom_black. Any other type
                // shows - in custom_red, for both the sign and the amount.
                setText(R.id.recharge_item_record_money_type, if (type == 1) "+" else "-")
                setText(R.id.recharge_item_record_money, removeZero("$diamond"))
                setTextColor(R.id.recharge_item_record_money, mContext.resources.getColor(if (type == 1) R.color.custom_black else R.color.custom_red))
                setTextColor(R.id.recharge_item_record_money_type, mContext.resources.getColor(if (type == 1) R.color.custom_black else R.color.custom_red))
                // rounded corners only on the first and last rows
                when {
                    // A lone row is checked first, so it gets the fully rounded shape rather than
                    // only the top. With 3 rows, positions 0, 1 and 2 get top, plain white and
                    // bottom.
                    itemCount == 1 -> itemView.setBackgroundResource(R.drawable.shape_c_ffffff_12)
                    adapterPosition == 0 -> itemView.setBackgroundResource(R.drawable.shape_c_ffffff_top)
                    adapterPosition == itemCount -1 -> itemView.setBackgroundResource(R.drawable.shape_c_ffffff_bottom)
                    else -> itemView.setBackgroundResource(R.color.custom_white)
                }
            }
        }
    }
}
