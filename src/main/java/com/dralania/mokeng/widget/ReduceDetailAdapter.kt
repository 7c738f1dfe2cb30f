/*
 * Binds each DiscountInfo to a list row showing its description and its amount as a deduction, so
 * an amount of 5 reads "-¥5".
 */
package com.dralania.mokeng.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.CouponAmount

/**
 * 优惠详情的适配器
 */
class ReduceDetailAdapter(data: List<CouponAmount.DiscountInfo>) : BaseQuickAdapter<CouponAmount.DiscountInfo, BaseViewHolder>(
        R.layout.widget_dialog_reduce_detail_item, data) {

    override fun convert(helper: BaseViewHolder, item: CouponAmount.DiscountInfo) {
        helper
                .setText(R.id.reduce_detail_item_name, item.des)
                .setText(R.id.reduce_detail_item_amount, "-¥${item.amount}")
    }
}
