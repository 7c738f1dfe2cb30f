/*
 * Shows each refund tip string as the text of one row, in list order, with no click handling.
 */
package com.dralania.mokeng.module.buy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R

class OrderRefundTipsAdapter : BaseQuickAdapter<String, BaseViewHolder> {


    constructor(data: MutableList<String>) : super(R.layout.order_refund_detail_item_tips, data)

    override fun convert(helper: BaseViewHolder, item: String) {

        helper.setText(R.id.order_refund_reason_tip, item)

    }
}
