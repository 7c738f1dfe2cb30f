/*
 * Binds a lottery row with its name, end time text and a state label. Glide loads the cover,
 * center-cropped first and then rounded by 8dp.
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
 * 全部抽奖/我的抽奖列表，state 2 为已开奖
 */
class LotteryListAdapter(data: MutableList<Lottery>) : BaseQuickAdapter<Lottery, BaseViewHolder>(R.layout.lottery_item_list, data) {

    override fun convert(helper: BaseViewHolder, item: Lottery) {
        // Only state 2 gets the view-result label. Every other value, including ones not listed,
        // reads as in progress; for example, a state of 1 or 3 shows in progress.
        helper.setText(R.id.lottery_list_name, item.name)
            .setText(R.id.lottery_list_time, item.endTimeStr)
            .setText(R.id.lottery_list_state, if (item.state == 2) R.string.view_lottery_result else R.string.in_progress)

        GlideArms.with(mContext).load(item.coverPic)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8))))
            .into(helper.getView<ImageView>(R.id.lottery_list_image))
    }
}
