/*
 * Binds each CouponInfo to one item_card row, filling four text views with its amount, unit,
 * coupon name and intro in a single chained call.
 */
package com.dralania.mokeng.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.CouponInfo
import com.dralania.mokeng.app.removeZero

class CardGetAdapter(data: List<CouponInfo>) :
    BaseQuickAdapter<CouponInfo, BaseViewHolder>(R.layout.item_card, data) {

    override fun convert(helper: BaseViewHolder, item: CouponInfo) {
        helper.setText(R.id.left, removeZero(item.amount.toDouble().toString()))
            .setText(R.id.left1, item.unit)
            .setText(R.id.top, item.couponName)
            .setText(R.id.center, item.intro)
    }
}
