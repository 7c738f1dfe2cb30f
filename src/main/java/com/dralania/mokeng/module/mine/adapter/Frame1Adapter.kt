/*
 * Binds avatar-frame items to rows that show the name, an owned badge, a VIP-only or coin-price
 * label, a selection mark and the frame's preview image.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Frame

/**
 * 头像框
 */
class Frame1Adapter(data: MutableList<Frame>) : BaseQuickAdapter<Frame, BaseViewHolder>(R.layout.frame_item1, data) {

    override fun convert(helper: BaseViewHolder, item: Frame) {
        // In this BaseQuickAdapter version, setGone shows the view when the flag is true and sets
        // it to GONE otherwise. An owned frame (isGet 1) shows the owned badge. An unowned frame
        // shows the VIP-only label for type 0 or the price for type 1, and shows neither for any
        // other type.
        helper.setText(R.id.frame_item_name, item.name)
                .setGone(R.id.frame_item_own, item.isGet == 1)
            .setGone(R.id.frame_item_vip_only, item.isGet == 0 && item.type == 0)
            .setGone(R.id.frame_item_price_layout, item.isGet == 0 && item.type == 1)
                .setText(R.id.frame_item_price, item.coin)
            .setGone(R.id.frame_item_selected, item.selected)

        GlideArms.with(mContext).load(item.showImg).into(helper.getView<ImageView>(R.id.frame_item_vip))
    }

}
