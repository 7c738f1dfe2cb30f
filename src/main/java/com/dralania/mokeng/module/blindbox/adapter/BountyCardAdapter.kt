/*
 * Binds each LuckType into a card tile showing its name, properties, an optional king badge and
 * the picture, loaded at a fixed size through GlideArms.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.dp2px

class BountyCardAdapter(data: MutableList<LuckType>) : BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.bounty_item_card, data) {

    override fun convert(helper: BaseViewHolder, item: LuckType) {
        helper.setText(R.id.card_item_no, item.skuName)
                .setText(R.id.card_item_name, item.skuProperties)
                .setGone(R.id.card_item_king, item.isKing == 1)
        // The picture is sized to 76×104dp, centre-cropped and then rounded by 4dp.
        GlideArms.with(mContext).load(item.skuPicture)
                .apply(RequestOptions().override(dp2px(76), dp2px(104)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(helper.getView(R.id.card_item_image))
    }

}
