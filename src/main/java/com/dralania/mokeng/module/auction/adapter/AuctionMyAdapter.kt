/*
 * Renders the user's own auctions as auction_item_my rows, each showing name, bond, cover image,
 * price and time. The state field selects which of the two buttons is visible and what the price
 * label and time template say. For state 3, orderState also decides the bid button's text and
 * background. Because rows are recycled, each branch sets every view it depends on. Both buttons
 * report taps to one item-child click listener, keyed by view id.
 */
package com.dralania.mokeng.module.auction.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.AuctionMy
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.utils.TimeUtils

class AuctionMyAdapter(data: List<AuctionMy>) : BaseQuickAdapter<AuctionMy, BaseViewHolder>(R.layout.auction_item_my, data) {
    override fun convert(helper: BaseViewHolder, item: AuctionMy) {
        helper.setText(R.id.auction_my_name, item.name)
            .setText(R.id.auction_my_bond, this.mContext.getString(R.string.auction_bond_unit1, removeZero(item.bondPrice.toString())))
        GlideArms.with(this.mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.auction_my_pic))
        // In every branch, price text follows the same path: startPrice in state 0 and nowPrice in
        // the others, each turned into a string and passed through removeZero.
        when (item.state) {
            0 -> {
                helper.setGone(R.id.auction_my_btn_bidding, false)
                helper.setGone(R.id.auction_my_btn_bond, false)
                helper.setText(R.id.auction_my_price_pre, R.string.auction_starting_price_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.startPrice.toString()))
                helper.setTextColor(R.id.auction_my_price, mContext.resources.getColor(R.color.custom_red))
                helper.setTextColor(R.id.auction_my_price_pre, mContext.resources.getColor(R.color.custom_red))
                // For roleType 1 the row shows the estimated end built from endTime; for any other
                // role it shows the estimated start built from startTime. Both choices follow the
                // same roleType test, so the template and the timestamp always match.
                helper.setText(R.id.auction_my_time, mContext.getString(if (item.roleType!=1) {
                    R.string.estimated_start_time
                } else {
                    R.string.estimated_end_time
                }, TimeUtils.date2String(TimeUtils.string2Date(if(item.roleType==1) item.endTime else item.startTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
            1 -> {
                // In state 1 the bid button appears only when roleType is not 1. Its text and
                // background are set here too, as a recycled row may carry another state's.
                helper.setGone(R.id.auction_my_btn_bidding, item.roleType!=1)
                helper.setText(R.id.auction_my_btn_bidding, R.string.auction_bid)
                helper.setBackgroundRes(R.id.auction_my_btn_bidding, R.drawable.shape_c_dd1a1a_22)
                helper.setGone(R.id.auction_my_btn_bond, false)
                helper.setText(R.id.auction_my_price_pre, R.string.price_now_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.nowPrice.toString()))
                helper.setTextColor(R.id.auction_my_price, mContext.resources.getColor(R.color.custom_red))
                helper.setTextColor(R.id.auction_my_price_pre, mContext.resources.getColor(R.color.custom_red))
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.estimated_end_time, TimeUtils.date2String(TimeUtils.string2Date(item.endTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
            // State 2 greys out the price and hides the bid button. The bond button shows only for
            // roleType other than 1, and the time uses the time_end template with endTime.
            2 -> {
                helper.setGone(R.id.auction_my_btn_bidding, false)
                helper.setGone(R.id.auction_my_btn_bond, item.roleType!=1)
                helper.setTextColor(R.id.auction_my_price, mContext.resources.getColor(R.color.custom_gray))
                helper.setTextColor(R.id.auction_my_price_pre, mContext.resources.getColor(R.color.custom_gray))
                helper.setText(R.id.auction_my_price_pre, R.string.price_now_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.nowPrice.toString()))
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.time_end, TimeUtils.date2String(TimeUtils.string2Date(item.endTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
            // In state 3 the two buttons depend on orderState and exclude each other. With
            // orderState 2 only the bond button shows; with any other value only the bid button
            // shows.
            3 -> {
                helper.setGone(R.id.auction_my_btn_bidding, item.orderState != 2)
                helper.setGone(R.id.auction_my_btn_bond, item.orderState == 2)

                // The bid button is reused as a status button here. orderState 1 gives the buy
                // text and 3 gives the timed-out text; 2 and unknown values give an empty string.
                helper.setText(R.id.auction_my_btn_bidding, when (item.orderState) {
                    1 -> mContext.getString(R.string.buy)
                    2 -> ""
                    3 -> "已超时"
                    else -> ""
                })
                // Only orderState 1 gets the red background. Every other value, including 3, falls
                // back to the grey shape, so stale red from a recycled bid row is always replaced.
                helper.setBackgroundRes(R.id.auction_my_btn_bidding, when (item.orderState) {
                    1 -> R.drawable.shape_c_dd1a1a_22
                    3 -> R.drawable.shape_c_c5c5c5_22
                    else -> R.drawable.shape_c_c5c5c5_22
                })

                helper.setTextColor(R.id.auction_my_price, mContext.resources.getColor(R.color.custom_red))
                helper.setTextColor(R.id.auction_my_price_pre, mContext.resources.getColor(R.color.custom_red))
                helper.setText(R.id.auction_my_price_pre, R.string.transaction_price_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.nowPrice.toString()))
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.time_end, TimeUtils.date2String(TimeUtils.string2Date(item.endTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
            // State 4 hides both buttons and shows the current price with the time_end template.
            4 -> {
                helper.setGone(R.id.auction_my_btn_bidding, false)
                helper.setGone(R.id.auction_my_btn_bond, false)
                helper.setTextColor(R.id.auction_my_price, mContext.resources.getColor(R.color.custom_red))
                helper.setTextColor(R.id.auction_my_price_pre, mContext.resources.getColor(R.color.custom_red))
                helper.setText(R.id.auction_my_price_pre, R.string.price_now_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.nowPrice.toString()))
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.time_end, TimeUtils.date2String(TimeUtils.string2Date(item.endTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
            // State 5 reuses the bid button with the delivery text. Its background is not set in
            // this branch.
            5 -> {
                helper.setGone(R.id.auction_my_btn_bidding, true)
                helper.setGone(R.id.auction_my_btn_bond, false)
                helper.setText(R.id.auction_my_btn_bidding, R.string.delivery)
                helper.setTextColor(R.id.auction_my_price, mContext.resources.getColor(R.color.custom_red))
                helper.setTextColor(R.id.auction_my_price_pre, mContext.resources.getColor(R.color.custom_red))
                helper.setText(R.id.auction_my_price_pre, R.string.transaction_price_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.nowPrice.toString()))
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.time_end, TimeUtils.date2String(TimeUtils.string2Date(item.endTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
            // State 6 shows only the bond button and labels the price as the transaction price.
            6 -> {
                helper.setGone(R.id.auction_my_btn_bidding, false)
                helper.setGone(R.id.auction_my_btn_bond, true)
                helper.setTextColor(R.id.auction_my_price, mContext.resources.getColor(R.color.custom_red))
                helper.setTextColor(R.id.auction_my_price_pre, mContext.resources.getColor(R.color.custom_red))
                helper.setText(R.id.auction_my_price_pre, R.string.transaction_price_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.nowPrice.toString()))
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.time_end, TimeUtils.date2String(TimeUtils.string2Date(item.endTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
        }
        // The same bid view id carries bid, buy and delivery taps, so the listener has to read the
        // item's state to tell them apart. State 3 with orderState 2 or 3 still reports the tap as
        // a bid-button click.
        helper.addOnClickListener(R.id.auction_my_btn_bidding, R.id.auction_my_btn_bond)
    }

}
