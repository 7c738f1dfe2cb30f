/*
 * Fills one magic-ranking row from MoLiRankInfo: rank number, user name, score, champion count,
 * avatar, and a frame image in a second ImageView. The frame helper receives both avatar views
 * before either image loads. The avatar is the only child registered for clicks, so the host's
 * child-click listener receives taps on it.
 */
package com.dralania.mokeng.module.product.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.MoLiRankInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.frame

/**
 * Description 魔力排行榜
 */

class MoLiRankAdapter(data: List<MoLiRankInfo>) : BaseQuickAdapter<MoLiRankInfo, BaseViewHolder>(R.layout.moli_rank_item, data) {


    override fun convert(helper: BaseViewHolder, item: MoLiRankInfo) {
        item.apply {

            frame(helper.getView<ImageView>(R.id.moli_rank_item_avatar_vip), helper.getView(R.id.moli_rank_item_avatar))

            helper.setText(R.id.moli_rank_item_num, rankNum.toString())
            helper.setText(R.id.moli_rank_item_name, userName)
            helper.setText(R.id.moli_rank_item_score, magicNum)
            // One of the two level views shows for a zero or positive count. For example, champNum
            // 3 shows "3冠" and hides the empty placeholder, while champNum 0 shows only the
            // placeholder. The level text is set in both cases.
            helper.setGone(R.id.moli_rank_item_level, champNum > 0)
            helper.setGone(R.id.moli_rank_item_level_empty,champNum==0)
            helper.setText(R.id.moli_rank_item_level,"${champNum}冠")

            // The avatar request is sized at 40dp and cropped before it goes into the avatar view.
            // The frame then loads by its own request into the overlay view.
            GlideArms.with(mContext).load(userAvatar)
                .override(40.dp2px() ).circleCrop()
                .apply(RequestOptions().override(40.dp2px() ).transform(CenterCrop(), RoundedCorners(12.dp2px())))
                .into(helper.getView(R.id.moli_rank_item_avatar))
            GlideArms.with(mContext).load(avatarFrame).into(helper.getView(R.id.moli_rank_item_avatar_vip))

            helper.addOnClickListener(R.id.moli_rank_item_avatar)
        }
    }
}
