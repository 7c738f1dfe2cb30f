/*
 * Binds one lottery code slot. A real code gets its text and a filled background, plus the owner's
 * avatar when one exists. An empty slot gets blank text and an outline.
 */
package com.dralania.mokeng.module.freebuy.adapter

import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.LotteryCode

/**
 * 免费抽奖-抽奖码，空位(isNull)只显示空框
 */
class LotteryCouponAdapter(data: MutableList<LotteryCode>) : BaseQuickAdapter<LotteryCode, BaseViewHolder>(R.layout.lottery_item_coupon, data) {

    override fun convert(helper: BaseViewHolder, item: LotteryCode) {
        // Text and background are set in both cases because rows are recycled. setGone shows the
        // avatar view only for a non-empty slot with an avatar url and hides it otherwise, so a
        // recycled picture is not left visible.
        helper.setText(R.id.lottery_coupon_code, if (item.isNull) "" else item.code)
            .setBackgroundRes(R.id.lottery_coupon_layout, if (item.isNull) R.drawable.shape_stroke_c5c5c5_4 else R.drawable.shape_c_f2f2f2_4)
            .setGone(R.id.lottery_coupon_avatar, !item.isNull && !item.userAvatar.isNullOrEmpty())

        if (!item.isNull && !item.userAvatar.isNullOrEmpty()) {
            // The default avatar covers both loading and failure, and circleCropTransform crops
            // the picture to a circle.
            GlideArms.with(mContext).load(item.userAvatar)
                .placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .apply(RequestOptions.circleCropTransform())
                .into(helper.getView<ImageView>(R.id.lottery_coupon_avatar))
        }
    }
}
