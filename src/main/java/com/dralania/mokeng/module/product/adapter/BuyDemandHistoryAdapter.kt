/*
 * Renders one row of buy-demand order history: name, SKU, price, cover, a status or type tag, an
 * optional cancel button, and an action button whose text, color and background follow the order
 * state. Each state branch sets all of these views, so a recycled row does not carry another
 * order's look. The product area, the cancel button and the action button are registered as child
 * clicks, and the host's child-click listener acts on them.
 */
package com.dralania.mokeng.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.removeZero

class BuyDemandHistoryAdapter(data: List<BuyDemandOrder>) : BaseQuickAdapter<BuyDemandOrder, BaseViewHolder>(R.layout.buy_demand_item_history, data) {

    override fun convert(helper: BaseViewHolder, item: BuyDemandOrder) {
        helper.setText(R.id.buy_demand_history_item_name, item.name)
            .setText(R.id.buy_demand_history_item_sku, item.skuProperties)
            .setText(R.id.buy_demand_history_item_price, "求购价：¥${item.price.removeZero()}")

        // States 0, 3, 4 and 5 get the same grey closed look as state 6; only the tag text
        // differs. Both show a hidden cancel button and a light delete button. States 1 and 2 show
        // the demand type on the tag and reveal the cancel button. They differ only in the action
        // button: price adjustment for state 1 and payment for state 2.
        when (item.state) {
            0, 3, 4, 5 -> {
                helper.setText(R.id.buy_demand_history_item_type, "交易关闭")
                    .setTextColor(R.id.buy_demand_history_item_type, mContext.resources.getColor(R.color.white))
                    .setBackgroundRes(R.id.buy_demand_history_item_type, R.drawable.shape_c_c5c5c5_2)
                    .setGone(R.id.buy_demand_history_item_cancel, false)
                    .setText(R.id.buy_demand_history_item_btn, "删除订单")
                    .setTextColor(R.id.buy_demand_history_item_btn, mContext.resources.getColor(R.color.custom_black))
                    .setBackgroundRes(R.id.buy_demand_history_item_btn, R.drawable.shape_c_f2f2f2_4)
            }
            1 -> {
                // Type 0 gives the spot-goods label, type 2 the cards label, and any other value
                // the 官转 label. The background chosen below keeps the same mapping: black, blue
                // and red.
                helper.setText(
                    R.id.buy_demand_history_item_type, when (item.type) {
                        0 -> "求购现货"
                        2 -> "求购卡牌"
                        else -> "求购官转"
                    }
                )
                    .setTextColor(R.id.buy_demand_history_item_type, mContext.resources.getColor(R.color.white))
                    .setBackgroundRes(
                        R.id.buy_demand_history_item_type, when (item.type) {
                            0 -> R.drawable.shape_c_000000_2
                            2 -> R.drawable.shape_c_0d84fe_2
                            else -> R.drawable.shape_c_dd1a1a_2
                        }
                    )
                    .setGone(R.id.buy_demand_history_item_cancel, true)
                    .setText(R.id.buy_demand_history_item_btn, "调价")
                    .setTextColor(R.id.buy_demand_history_item_btn, mContext.resources.getColor(R.color.white))
                    .setBackgroundRes(R.id.buy_demand_history_item_btn, R.drawable.shape_c_000000_4)
            }
            // Uses the same type tag and visible cancel button as state 1. Only the action button
            // differs: it reads 去支付 on a red background.
            2 -> {
                helper.setText(
                    R.id.buy_demand_history_item_type, when (item.type) {
                        0 -> "求购现货"
                        2 -> "求购卡牌"
                        else -> "求购官转"
                    }
                )
                    .setTextColor(R.id.buy_demand_history_item_type, mContext.resources.getColor(R.color.white))
                    .setBackgroundRes(
                        R.id.buy_demand_history_item_type, when (item.type) {
                            0 -> R.drawable.shape_c_000000_2
                            2 -> R.drawable.shape_c_0d84fe_2
                            else -> R.drawable.shape_c_dd1a1a_2
                        }
                    )
                    .setGone(R.id.buy_demand_history_item_cancel, true)
                    .setText(R.id.buy_demand_history_item_btn, "去支付")
                    .setTextColor(R.id.buy_demand_history_item_btn, mContext.resources.getColor(R.color.white))
                    .setBackgroundRes(R.id.buy_demand_history_item_btn, R.drawable.shape_c_dd1a1a_4)
            }
            6 -> {
                helper.setText(R.id.buy_demand_history_item_type, "交易成功")
                    .setTextColor(R.id.buy_demand_history_item_type, mContext.resources.getColor(R.color.white))
                    .setBackgroundRes(R.id.buy_demand_history_item_type, R.drawable.shape_c_c5c5c5_2)
                    .setGone(R.id.buy_demand_history_item_cancel, false)
                    .setText(R.id.buy_demand_history_item_btn, "删除订单")
                    .setTextColor(R.id.buy_demand_history_item_btn, mContext.resources.getColor(R.color.custom_black))
                    .setBackgroundRes(R.id.buy_demand_history_item_btn, R.drawable.shape_c_f2f2f2_4)
            }
        }
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView(R.id.buy_demand_history_item_avatar))
        // These three ids are the only child views that report clicks. The whole item view is not
        // among them.
        helper.addOnClickListener(R.id.buy_demand_history_item_product,R.id.buy_demand_history_item_cancel, R.id.buy_demand_history_item_btn)
    }
}
