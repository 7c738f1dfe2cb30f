/*
 * Binds each LuckCongratulation row of a dialog list with its SKU properties text, an optional
 * remark label and its SKU picture loaded through Glide.
 */
package com.dralania.mokeng.module.product.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckCongratulation

class BountyDialogAdapter(data: List<LuckCongratulation>) :
    BaseQuickAdapter<LuckCongratulation, BaseViewHolder>(R.layout.bounty_item_dialog, data) {
    override fun convert(helper: BaseViewHolder, item: LuckCongratulation) {
        // setGone shows the level view only when remark is non-empty, so a null or empty remark
        // removes the label instead of leaving a blank gap.
        helper.setText(R.id.blindbox_congratulation_text, item.skuProperties)
            .setText(R.id.blindbox_congratulation_level, item.remark)
            .setGone(R.id.blindbox_congratulation_level, !item.remark.isNullOrEmpty())
        GlideArms.with(mContext).load(item.skuPicture)
            .into(helper.getView<ImageView>(R.id.blindbox_congratulation_image))
    }
}
