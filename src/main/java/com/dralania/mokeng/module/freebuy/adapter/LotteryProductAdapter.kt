/*
 * Binds a prize card with its name and cover, and outlines the card when its item is selected.
 */
package com.dralania.mokeng.module.freebuy.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Lottery
import com.dralania.mokeng.app.dp2px

/**
 * 免费抽奖-奖品列表，选中的奖品带边框
 */
class LotteryProductAdapter(data: MutableList<Lottery>) : BaseQuickAdapter<Lottery, BaseViewHolder>(R.layout.lottery_item_product, data) {

    override fun convert(helper: BaseViewHolder, item: Lottery) {
        // Resource 0 clears the background. This matters because a recycled view may still carry
        // the outline from a previously selected item.
        helper.setText(R.id.lottery_item_name, item.name)
            .setBackgroundRes(R.id.lottery_item_layout, if (item.selected) R.drawable.shape_stroke_000000_12 else 0)

        // The cover is center-cropped first and then given 8dp rounded corners, so the corners
        // survive the crop.
        GlideArms.with(mContext).load(item.coverPic)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8))))
            .into(helper.getView<ImageView>(R.id.lottery_item_image))
    }
}
