/*
 * Does the same binding as the other label adapter but inflates moli_type_item_label1. It sets
 * name text, selected state from item.selected, and a hidden delete icon that still reports child
 * clicks.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType

class MoliTypeAdapter1(data: List<AuctionProductType>):BaseQuickAdapter<AuctionProductType,BaseViewHolder>(R.layout.moli_type_item_label1,data){

    override fun convert(helper: BaseViewHolder, item: AuctionProductType) {
        // Selection is reapplied on every bind because a recycled row keeps the previous item's
        // isSelected.
        helper.setText(R.id.auction_new_label_name, item.name)
            .setVisible(R.id.auction_new_label_delete, false)
            .addOnClickListener(R.id.auction_new_label_delete)
            .getView<View>(R.id.auction_new_label_name).isSelected = item.selected
    }
}
