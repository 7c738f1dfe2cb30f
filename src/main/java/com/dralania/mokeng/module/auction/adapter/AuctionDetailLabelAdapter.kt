/*
 * Shows a list of strings, one per auction_item_detail_label row, with each string written
 * unchanged into the row's single text view.
 */
package com.dralania.mokeng.module.auction.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R

class AuctionDetailLabelAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.auction_item_detail_label, data) {
   override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.auction_item_label_value, item)

    }

}
