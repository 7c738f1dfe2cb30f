/*
 * Binds each AddressInfo to a pick-list row with receiver, phone and full address, the address
 * view also carrying a default tag.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.widget.TagTextView

class AddressPickAdapter ( data:MutableList<AddressInfo>):BaseQuickAdapter<AddressInfo,BaseViewHolder>(R.layout.mine_item_address_pick,data){
    override fun convert(helper: BaseViewHolder, item: AddressInfo) {
        helper.setText(R.id.address_item_name,item.reciver)
            .setText(R.id.address_item_phone,item.mobile)
        val view = helper.getView<TagTextView>(R.id.address_item_address)
        // Only isDefault == 1 counts as default; any other value passes a one-entry tag list
        // holding an empty string.
        view.setContentAndTag(item.fullAddress,
            mutableListOf(if(item.isDefault == 1) mContext.getString(R.string.default_str) else ""))
    }

}
