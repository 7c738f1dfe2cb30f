/*
 * Renders auctions the user has joined, one auction_item_join row each, showing name, bond, cover
 * image, and a price and time that depend on the item's state. The when block resets the buttons
 * and price label only for states 0 and 1. State 0 shows the starting price and estimated start
 * time; state 1 shows the current price and estimated end time. Any other state leaves those views
 * as the bound row already had them.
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

class AuctionListJoinAdapter(data: List<AuctionMy>) : BaseQuickAdapter<AuctionMy, BaseViewHolder>(R.layout.auction_item_join, data) {
    override fun convert(helper: BaseViewHolder, item: AuctionMy) {
        helper.setText(R.id.auction_my_name, item.name)
        helper.setText(R.id.auction_my_bond, mContext.getString(R.string.auction_bond_unit1, removeZero(item.bondPrice.toString())))
        // setGone shows the auction_my_self marker only when roleType is 1 and removes it from the
        // layout for every other role.
        helper.setGone(R.id.auction_my_self, item.roleType==1)
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.auction_my_pic))
        when (item.state) {
            0 -> {
                helper.setGone(R.id.auction_my_btn_bidding, false)
                helper.setGone(R.id.auction_my_btn_bond, false)
                helper.setText(R.id.auction_my_price_pre, R.string.auction_starting_price_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.startPrice.toString()))
                // The start time arrives as yyyy-MM-dd HH:mm:ss text. It is parsed and reformatted
                // to a month, day, hour and minute pattern before filling the string template.
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.estimated_start_time, TimeUtils.date2String(TimeUtils.string2Date(item.startTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
            1 -> {
                // The bid button appears only when roleType is not 1, so a role-1 row shows the
                // self marker instead of a bid action.
                helper.setGone(R.id.auction_my_btn_bidding, item.roleType!=1)
                helper.setGone(R.id.auction_my_btn_bond, false)
                helper.setText(R.id.auction_my_price_pre, R.string.price_now_unit)
                helper.setText(R.id.auction_my_price, removeZero(item.nowPrice.toString()))
                helper.setText(R.id.auction_my_time, mContext.getString(R.string.estimated_end_time, TimeUtils.date2String(TimeUtils.string2Date(item.endTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")))
            }
        }
        // Bid taps are passed to the adapter's item-child click listener together with the row
        // position.
        helper.addOnClickListener(R.id.auction_my_btn_bidding)
    }

}
