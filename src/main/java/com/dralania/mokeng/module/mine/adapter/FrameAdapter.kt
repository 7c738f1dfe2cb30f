/*
 * Binds avatar-frame items to rows whose caption under the name switches between an owned note,
 * the intro text and a price, plus a selection mark and the preview image.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Frame
import com.dralania.mokeng.app.removeZero

class FrameAdapter(data: MutableList<Frame>) : BaseQuickAdapter<Frame, BaseViewHolder>(R.layout.frame_item, data) {

    override fun convert(helper: BaseViewHolder, item: Frame) {
        // For isGet 1 the caption reads the owned string in light gray, and otherwise it shows
        // intro in black. The caption stays visible when the frame is owned or its type isn't 5.
        // Unowned type 5 frames hide the caption and show the price layout instead, with the price
        // passed through removeZero. A null price leaves that text empty.
        helper.setText(R.id.frame_item_name, item.name)
            .setText(R.id.frame_item_attach, if (item.isGet == 1) mContext.getString(R.string.already_owned) else item.intro)
            .setTextColor(
                R.id.frame_item_attach,
                mContext.resources.getColor(if (item.isGet == 1) R.color.custom_gray_light else R.color.custom_black)
            )
            .setGone(R.id.frame_item_attach, item.isGet == 1 || item.type != 5)
            .setGone(R.id.frame_item_price_layout, item.isGet == 0 && item.type == 5)
            .setText(R.id.frame_item_price, item.price?.removeZero())
            .setGone(R.id.frame_item_selected, item.selected)

        GlideArms.with(mContext).load(item.showImg).into(helper.getView<ImageView>(R.id.frame_item_vip))
    }

}
