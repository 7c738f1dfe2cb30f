/*
 * Shows switch rows in two layouts, chosen by each entry's item type. TYPE_TITLE rows hold
 * SwitchInfo and TYPE_CONTENT rows hold SwitchInfo1. Both branches bind the same view ids, set the
 * switch from status, and send switch taps to the adapter's child-click listener.
 */
package com.dralania.mokeng.module.mine.adapter

import ch.ielse.view.SwitchView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.SwitchInfo
import com.dralania.mokeng.app.data.entity.SwitchInfo1

class MineSwitchAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_CONTENT = 2
    }

    init {
        addItemType(TYPE_TITLE, R.layout.mine_item_switch)
        addItemType(TYPE_CONTENT, R.layout.mine_item_switch_child)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Each cast assumes the item type matches its class, and a mismatch throws
        // ClassCastException. A type other than 1 or 2 binds nothing.
        when (helper.itemViewType) {
            TYPE_TITLE -> {
                item as SwitchInfo
                helper.setText(R.id.mine_switch_name, item.content)
                        .getView<SwitchView>(R.id.mine_switch_switch).isOpened = item.status == 1
                helper.addOnClickListener(R.id.mine_switch_switch)
            }
            TYPE_CONTENT -> {
                item as SwitchInfo1
                helper.setText(R.id.mine_switch_name, item.content)
                        .getView<SwitchView>(R.id.mine_switch_switch).isOpened = item.status == 1
                helper.addOnClickListener(R.id.mine_switch_switch)
            }
        }
    }
}
