/*
 * Lists KeyValue parameters as auction_item_detail_params rows. For each row, keyN fills the key
 * view and valueC fills the value view, through the holder's chained setText calls.
 */
package com.dralania.mokeng.module.auction.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.KeyValue

class AuctionDetailParamsAdapter(data: List<KeyValue>) :BaseQuickAdapter<KeyValue, BaseViewHolder>(R.layout.auction_item_detail_params, data){

    override fun convert(helper: BaseViewHolder, item: KeyValue) {
        helper
            .setText(R.id.auction_item_params_key, item.keyN)
            .setText(R.id.auction_item_params_value, item.valueC)
    }

}
