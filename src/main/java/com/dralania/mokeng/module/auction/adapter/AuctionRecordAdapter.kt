/*
 * Binds each auction bid record to a list row, showing the bidder's name, time, price and avatar.
 * The row whose adapter position is 0 is drawn in red and every other row in black.
 */
package com.dralania.mokeng.module.auction.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord

class AuctionRecordAdapter(data: List<AuctionRecord>) : BaseQuickAdapter<AuctionRecord, BaseViewHolder>(R.layout.auction_item_record, data) {

    override fun convert(helper: BaseViewHolder, item: AuctionRecord) {
        // The color is chosen again on every bind, so a recycled holder that moves away from
        // position 0 goes back to black.
        val color = mContext.resources.getColor(if (helper.adapterPosition == 0) R.color.custom_red else R.color.custom_black)
        helper.setText(R.id.auction_record_name, item.userName)
                .setText(R.id.auction_record_time, item.showCreateTime)
                .setText(R.id.auction_record_price, item.price)
                .setTextColor(R.id.auction_record_name, color)
                .setTextColor(R.id.auction_record_time, color)
                .setTextColor(R.id.auction_record_price, color)
                .setTextColor(R.id.auction_record_price_unit, color)
        // CenterCrop runs before RoundedCorners, so the 4dp corners are cut on the already-cropped
        // avatar and not on the original image's bounds.
        GlideArms.with(mContext).load(item.userAvatar).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4.dp2px()))).into(helper.getView<ImageView>(R.id.auction_record_avatar))
    }
}
