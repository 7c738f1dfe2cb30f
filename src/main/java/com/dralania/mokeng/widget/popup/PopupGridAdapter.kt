/*
 * Binds each PopupBean to main_item_condition_view, showing its name and copying isSelected onto
 * the text view's selected state.
 */
package com.dralania.mokeng.widget.popup

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R

class PopupGridAdapter(data: List<PopupBean>) :
    BaseQuickAdapter<PopupBean, BaseViewHolder>(R.layout.main_item_condition_view, data) {
    override fun convert(helper: BaseViewHolder, item: PopupBean) {
        helper.setText(R.id.tv, item.name).getView<TextView>(R.id.tv).isSelected = item.isSelected
        // Width and height are reset on every bind, so each cell fills its grid column whatever
        // the layout file declares.
        helper.itemView.layoutParams = helper.itemView.layoutParams.apply {
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
}
