/*
 * Binds each AuctionProductType to a label row. Its name is shown, and the name view's selected
 * state mirrors item.selected. The delete icon is hidden but still registered for child clicks.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType

class MoliTypeAdapter(data: List<AuctionProductType>):BaseQuickAdapter<AuctionProductType,BaseViewHolder>(R.layout.moli_type_item_label,data){

    override fun convert(helper: BaseViewHolder, item: AuctionProductType) {
        // isSelected is assigned last because getView ends the helper chain and returns the view
        // itself.
        helper.setText(R.id.auction_new_label_name, item.name)
            .setVisible(R.id.auction_new_label_delete, false)
            .addOnClickListener(R.id.auction_new_label_delete)
            .getView<View>(R.id.auction_new_label_name).isSelected = item.selected
    }
}
