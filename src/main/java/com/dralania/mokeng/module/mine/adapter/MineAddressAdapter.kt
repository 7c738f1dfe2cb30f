/*
 * Binds saved addresses to rows with receiver and phone, area, street address and a default badge.
 * Taps on the edit button reach the adapter's item child click listener.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.AddressInfo

class MineAddressAdapter(data: MutableList<AddressInfo>) : BaseQuickAdapter<AddressInfo, BaseViewHolder>(R.layout.mine_item_address, data) {

    override fun convert(helper: BaseViewHolder, item: AddressInfo) {
        helper.setText(R.id.address_item_name, item.reciver + "    " + item.mobile)
                .setText(R.id.address_item_zone, item.areaAddress)
                .setText(R.id.address_item_address, item.address)
                .setGone(R.id.address_item_default, item.isDefault == 1)

        helper.addOnClickListener(R.id.address_item_edit)
    }

}
