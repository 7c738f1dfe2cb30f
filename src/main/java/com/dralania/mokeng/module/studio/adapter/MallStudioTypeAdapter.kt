/*
 * Binds each studio category to a row showing its name, in black when isSelect is set and light
 * gray otherwise. A changed flag shows only after the item is rebound.
 */
package com.dralania.mokeng.module.studio.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.StudioCategory

class MallStudioTypeAdapter(data: List<StudioCategory>) :
    BaseQuickAdapter<StudioCategory, BaseViewHolder>(R.layout.mall_studio_item_type, data) {

    override fun convert(helper: BaseViewHolder, item: StudioCategory) {
        helper.setText(R.id.mall_studio_item_type, item.name)
        val color = if (item.isSelect) {
            mContext.resources.getColor(R.color.custom_black)
        } else {
            mContext.resources.getColor(R.color.custom_gray_light)
        }
        helper.setTextColor(R.id.mall_studio_item_type, color)
    }

}
