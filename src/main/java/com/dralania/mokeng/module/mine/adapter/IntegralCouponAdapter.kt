/*
 * Binds point-redeemable coupons to rows showing the point cost, the amount and the condition
 * name. Taps on the use button go to the adapter's item child click listener.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.IntegralCoupon
import com.dralania.mokeng.app.removeZero

class IntegralCouponAdapter(data: MutableList<IntegralCoupon>) : BaseQuickAdapter<IntegralCoupon, BaseViewHolder>(R.layout.mine_activity_integral_item_coupon, data) {

    override fun convert(helper: BaseViewHolder, item: IntegralCoupon) {
        helper.setText(R.id.coupon_score, item.score.toString() + mContext.getString(R.string.integral))
            .setText(R.id.coupon_money, item.amount.toString().removeZero())
            .setText(R.id.coupon_conditions, item.name)
            .addOnClickListener(R.id.coupon_use)
    }

}
