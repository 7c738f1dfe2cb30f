/*
 * Mirrors StudioTagAdapter: positions 0 to 5 are hidden here, and only positions from 6 onward
 * show, in blue when isMoreSelected is set. With eight items, this list shows items 6 and 7.
 */
package com.dralania.mokeng.module.studio.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.StudioSeries

class StudioTagMoreAdapter(data: List<StudioSeries.RecordsBean>) :
    BaseQuickAdapter<StudioSeries.RecordsBean, BaseViewHolder>(R.layout.studio_item_tag_more, data) {

    override fun convert(helper: BaseViewHolder, item: StudioSeries.RecordsBean) {
        if (helper.adapterPosition > 5) {
            helper.setGone(R.id.studio_item_tag_more_layout, true)
                .setText(R.id.studio_item_tag_more_text, item.name)
                .setTextColor(
                    R.id.studio_item_tag_more_text,
                    mContext.resources.getColor(
                        if (item.isMoreSelected) R.color.custom_blue
                        else R.color.custom_black
                    )
                )
        } else {
            // Hiding the whole layout, not just the text, collapses the cell for the first six
            // positions.
            helper.setGone(R.id.studio_item_tag_more_layout, false)
        }
    }

}
