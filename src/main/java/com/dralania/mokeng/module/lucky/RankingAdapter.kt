/*
 * Binds one ranking row: the rank number, the nickname, the amount passed through removeZero and a
 * circular avatar. The colour of the rank number comes from rankNum: ranks 1, 2 and 3 each get
 * their own colour, and every other rank is dark grey.
 */
package com.dralania.mokeng.module.lucky

import android.graphics.Color
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.Ranking
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation

class RankingAdapter(data: MutableList<Ranking>) :
    BaseQuickAdapter<Ranking, BaseViewHolder>(R.layout.ranking_item, data) {
    override fun convert(helper: BaseViewHolder, item: Ranking) {
        // rankNum is compared as a string, so rank 4 becomes "4", matches none of the first three
        // branches and falls through to #333333.
        helper.setText(R.id.ranking_number, item.rankNum.toString())
            .setText(R.id.ranking_name, item.nickName)
            .setText(R.id.ranking_count, item.money.removeZero())
            .setTextColor(R.id.ranking_number, when (item.rankNum.toString()) {
                "1" -> Color.parseColor("#FF7200")
                "2" -> Color.parseColor("#FFB700")
                "3" -> Color.parseColor("#F1CC8A")
                else -> Color.parseColor("#333333")
            })
        // The avatar is requested at 40dp and cut to a circle by CropCircleTransformation using
        // the adapter's context.
        GlideArms.with(mContext)
            .load(item.avatar)
            .apply(
                RequestOptions()
                    .override(dp2px(40))
                    .transform(CropCircleTransformation(mContext))
            )
            .into(helper.getView<ImageView>(R.id.ranking_avatar))
    }
}
