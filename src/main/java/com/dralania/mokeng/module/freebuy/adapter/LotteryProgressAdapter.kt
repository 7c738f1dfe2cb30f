/*
 * Binds another lottery's row on the result page, reusing the lottery_item_list layout and its
 * view ids. The label is chosen from the participation state, and the cover is cropped and rounded
 * by 8dp.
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
import com.dralania.mokeng.app.data.entity.newversion.LotteryProgress
import com.dralania.mokeng.app.dp2px

/**
 * 开奖结果页-其他抽奖的参与状态：1 未开奖 2 已中奖 3 未中奖
 */
class LotteryProgressAdapter(data: MutableList<LotteryProgress>) : BaseQuickAdapter<LotteryProgress, BaseViewHolder>(R.layout.lottery_item_list, data) {

    override fun convert(helper: BaseViewHolder, item: LotteryProgress) {
        helper.setText(R.id.lottery_list_name, item.name)
            .setText(R.id.lottery_list_time, item.endTimeStr)
            .setText(
                R.id.lottery_list_state, when (item.state) {
                    2 -> R.string.win_the_lottery
                    3 -> R.string.not_win_the_lottery
                    else -> R.string.in_progress
                }
            )

        GlideArms.with(mContext).load(item.coverPic)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8))))
            .into(helper.getView<ImageView>(R.id.lottery_list_image))
    }
}
