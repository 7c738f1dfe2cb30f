/*
 * Binds a sectioned list of filter conditions: header rows show the section title with an
 * expand/collapse icon, and item rows show a selectable label or collapse to nothing. Every
 * non-header section's payload is cast to ConditionInfo.ArrsBean, so any other type there throws
 * ClassCastException during binding. Taps on the header's iv_all view go to the adapter's
 * child-click listener rather than being handled here.
 */
package com.dralania.mokeng.module.home.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ConditionInfo
import com.dralania.mokeng.app.data.entity.ConditionSection

class ConditionAdapter(data: List<ConditionSection>) : BaseSectionQuickAdapter<ConditionSection, BaseViewHolder>(R.layout.main_item_condition_view, R.layout.main_item_condition_index, data) {

    override fun convert(helper: BaseViewHolder, item: ConditionSection) {
        // Holders are recycled, so both branches write width, height and visibility back; without
        // this, a row collapsed earlier would stay zero-sized when rebound to a visible item.
        val layoutParams = helper.itemView.layoutParams
        // Items that are neither in scope nor in effect are collapsed to zero size
        if (!(item.t as ConditionInfo.ArrsBean).isScope && !(item.t as ConditionInfo.ArrsBean).isEffect) {
            layoutParams.height = 0
            layoutParams.width = 0
            helper.itemView.layoutParams = layoutParams
            helper.itemView.visibility = View.GONE
            return
        }
        helper.setText(R.id.tv, (item.t as ConditionInfo.ArrsBean).name)
        // The label's selected state drives its selector drawables, mirroring the item's
        // isSelected flag.
        helper.getView<TextView>(R.id.tv).isSelected = (item.t as ConditionInfo.ArrsBean).isSelected
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        helper.itemView.layoutParams = layoutParams
        helper.itemView.visibility = View.VISIBLE
    }

    override fun convertHead(helper: BaseViewHolder, item: ConditionSection) {
        // setGone shows iv_all only when isOver8 is true and removes it from layout otherwise.
        helper.setText(R.id.tv_index, item.header)
                .setGone(R.id.iv_all, item.isOver8)
                .addOnClickListener(R.id.iv_all)
        // isShowAll true loads the unfold icon and false loads the expand icon.
        GlideArms.with(mContext).load(if (item.isShowAll) R.mipmap.ic_unfold_screening else R.mipmap.ic_expand_screening)
                .into(helper.getView<ImageView>(R.id.iv_all))
    }

}
