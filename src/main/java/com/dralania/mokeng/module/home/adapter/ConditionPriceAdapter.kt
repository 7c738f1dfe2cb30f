/*
 * Binds price-range options into the condition cell layout, showing each PriceVo's desc and
 * mirroring its isSelected flag onto the label.
 */
package com.dralania.mokeng.module.home.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.PriceVo

class ConditionPriceAdapter(data: List<PriceVo>) : BaseQuickAdapter<PriceVo, BaseViewHolder>(R.layout.main_item_condition_view, data) {

    override fun convert(helper: BaseViewHolder, item: PriceVo) {
        helper.setText(R.id.tv, item.desc)
        helper.getView<TextView>(R.id.tv).isSelected = item.isSelected
        // Sizing is forced to wrap-content height and full width on every bind, whatever the
        // layout XML declares.
        val layoutParams = helper.itemView.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        helper.itemView.layoutParams = layoutParams
    }

}
