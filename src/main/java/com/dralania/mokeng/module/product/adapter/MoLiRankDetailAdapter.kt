/*
 * Binds one ranking-history row from MoLiRankInfo. It shows rankTime, the rank number, name and
 * score, plus an avatar loaded at 40dp with CenterCrop and 12dp rounded corners.
 */
package com.dralania.mokeng.module.product.adapter

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.MoLiRankInfo
import com.dralania.mokeng.app.dp2px

/**
 * Description 魔力排行榜
 */

class MoLiRankDetailAdapter(data: List<MoLiRankInfo>) : BaseQuickAdapter<MoLiRankInfo, BaseViewHolder>(R.layout.moli_rank_detail_item, data) {


    override fun convert(helper: BaseViewHolder, item: MoLiRankInfo) {
        item.apply {
            helper.setText(R.id.moli_rank_item_time, rankTime)
            helper.setText(R.id.moli_rank_item_num, rankNum.toString())
            helper.setText(R.id.moli_rank_item_name, userName)
            helper.setText(R.id.moli_rank_item_score, magicNum)
            GlideArms.with(mContext).load(userAvatar)
                .apply(RequestOptions().override(40.dp2px() ).transform(CenterCrop(), RoundedCorners(12.dp2px())))
                .into(helper.getView(R.id.moli_rank_item_avatar))
            // Registering the avatar as a child click lets the host open the user from this row in
            // the same way as in the main ranking list.
            helper.addOnClickListener(R.id.moli_rank_item_avatar)
        }
    }
}
