/*
 * Shows each MKLabel as a tag whose text, text color and background drawable come from the item.
 */
package com.dralania.mokeng.app.utils.commentAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R

class LabelAdapter(data: MutableList<AdapterDataFactory.MKLabel>)
    : BaseQuickAdapter<AdapterDataFactory.MKLabel, BaseViewHolder>(R.layout.widget_layout_text_tag1, data) {

    override fun convert(helper: BaseViewHolder, item: AdapterDataFactory.MKLabel) {
        // textColor is passed as a color value and res as a drawable resource id.
        helper.setText(R.id.tv_tag, item.label)
                .setTextColor(R.id.tv_tag, item.textColor)
                .setBackgroundRes(R.id.tv_tag, item.res)
    }
}
