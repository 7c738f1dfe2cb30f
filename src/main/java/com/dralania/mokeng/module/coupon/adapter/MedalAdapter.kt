/*
 * Shows each CouponInfo as one row of the mine_medal_item layout, filling the amount, unit, name
 * and intro texts and making the right-hand view a child click target.
 */
package com.dralania.mokeng.module.coupon.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.CouponInfo
import com.dralania.mokeng.app.removeZero

class MedalAdapter(data: List<CouponInfo>) : BaseQuickAdapter<CouponInfo, BaseViewHolder>(R.layout.mine_medal_item, data) {

    override fun convert(helper: BaseViewHolder, item: CouponInfo) {
        // The amount is turned into a Double before its string form goes to removeZero, and taps
        // on R.id.right reach the adapter's child-click listener instead of its item click
        // listener.
        helper.setText(R.id.left, removeZero((item.amount.toDouble()).toString()))
                .setText(R.id.left1, item.unit)
                .setText(R.id.top, item.couponName)
                .setText(R.id.center, item.intro)
                .addOnClickListener(R.id.right)
    }

}
