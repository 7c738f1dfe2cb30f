/*
 * Shows a ranked recommendation list of LuckInfo: cover image, name, a rank badge derived from the
 * row position, and presentPrice passed through removeZero.
 */
package com.dralania.mokeng.module.product.adapter

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class MoLiReCommentAdapter(data: List<LuckInfo>) : BaseQuickAdapter<LuckInfo, BaseViewHolder>(R.layout.moli_recomment_item, data) {

    override fun convert(helper: BaseViewHolder, item: LuckInfo) {

        GlideArms.with(mContext).load(item.coverPic)
            .apply(RequestOptions().override(102.dp2px() ).transform(CenterCrop(), RoundedCorners(8.dp2px())))
            .into(helper.getView(R.id.moli_recomment_image))
        helper.setText(R.id.moli_recomment_name, item.name)
        // The rank comes from the adapter position plus one, not from a field on the item, so it
        // follows list order. Positions 0 to 2 show 1 to 3 on their own medal images. For example,
        // position 4 shows "5" on ic_rank_4.
        helper.setText(R.id.moli_recomment_rank, (helper.adapterPosition + 1).toString())
        helper.setBackgroundRes(
            R.id.moli_recomment_rank, when (helper.adapterPosition) {
                0 -> R.mipmap.ic_rank_1
                1 -> R.mipmap.ic_rank_2
                2 -> R.mipmap.ic_rank_3
                else -> R.mipmap.ic_rank_4
            }
        )

        helper.setText(R.id.moli_recomment_price, item.presentPrice.toString().removeZero())
    }
}
