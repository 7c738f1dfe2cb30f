/*
 * Renders only the first six series tags, at positions 0 to 5, in red when selected and black
 * otherwise. Later positions are bound with the text view gone, so they take no space.
 */
package com.dralania.mokeng.module.studio.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.StudioSeries

class StudioTagAdapter(data: List<StudioSeries.RecordsBean>) :
    BaseQuickAdapter<StudioSeries.RecordsBean, BaseViewHolder>(R.layout.studio_item_tag, data) {

    override fun convert(helper: BaseViewHolder, item: StudioSeries.RecordsBean) {
        if (helper.adapterPosition > 5) {
            // Visibility is set in both branches because a recycled view may still carry the other
            // state.
            helper.setGone(R.id.studio_item_tag_text, false)
            return
        }
        helper.setGone(R.id.studio_item_tag_text, true)
        helper
            .setText(R.id.studio_item_tag_text, item.name)
            .setTextColor(
                R.id.studio_item_tag_text,
                mContext.resources.getColor(
                    if (item.isSelected) R.color.custom_red
                    else R.color.custom_black
                )
            )
    }

}
