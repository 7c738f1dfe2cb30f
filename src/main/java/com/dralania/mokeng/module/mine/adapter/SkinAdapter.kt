/*
 * Binds each frame entry to a cell: ownership decides whether the attach marker or the price
 * shows, and the frame image loads through Glide.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.newversion.Frame

class SkinAdapter(data: MutableList<Frame>) : BaseQuickAdapter<Frame, BaseViewHolder>(R.layout.frame_item2, data) {
    override fun convert(helper: BaseViewHolder, item: Frame) {
        // setGone shows the view when passed true. isGet 1 shows only the attach marker, 0 shows
        // only the price block, and any other value shows neither.
        helper.setGone(R.id.frame_item_attach, item.isGet == 1)
                .setGone(R.id.frame_item_price_layout, item.isGet == 0)
                .setText(R.id.frame_item_price, item.price?.removeZero())
                .setGone(R.id.frame_item_selected, item.selected)
        GlideArms.with(mContext).load(item.showImg).into(helper.getView<ImageView>(R.id.frame_item_vip))
    }
}
