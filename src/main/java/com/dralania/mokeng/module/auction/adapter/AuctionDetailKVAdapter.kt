/*
 * Binds a list of KeyValu entries to auction_item_detail_kv rows, writing each entry's key and
 * value into the row's two text views.
 */
package com.dralania.mokeng.module.auction.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.KeyValu

class AuctionDetailKVAdapter (data: List<KeyValu>) : BaseQuickAdapter<KeyValu, BaseViewHolder>(R.layout.auction_item_detail_kv, data) {
    override fun convert(helper: BaseViewHolder, item: KeyValu) {
        helper.setText(R.id.auction_item_kv_k, item.key)
        helper.setText(R.id.auction_item_kv_v, item.value)
    }

}
