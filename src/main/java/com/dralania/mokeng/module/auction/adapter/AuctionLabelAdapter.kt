/*
 * Lists label strings as auction_item_label rows, each with a delete control that reports taps to
 * the adapter's item-child click listener.
 */
package com.dralania.mokeng.module.auction.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R

class AuctionLabelAdapter(data: List<String>)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.auction_item_label, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        // setVisible makes the delete icon INVISIBLE, keeping its space, only on the row whose
        // text equals the add_label string, so the add entry cannot be deleted.
        helper.setText(R.id.auction_new_label_name, item)
            .setVisible(R.id.auction_new_label_delete, item!=mContext.getString(R.string.add_label))
            .addOnClickListener(R.id.auction_new_label_delete)
    }

}
