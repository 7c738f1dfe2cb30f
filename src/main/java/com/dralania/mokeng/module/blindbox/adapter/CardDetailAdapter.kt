/*
 * Binds each LuckType to a card_detail_item row by loading its SKU picture into one image view at
 * a fixed 280 by 382 dp.
 */
package com.dralania.mokeng.module.blindbox.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.dp2px

class CardDetailAdapter(data: MutableList<LuckType>) :
        BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.card_detail_item, data) {

    override fun convert(
            helper: BaseViewHolder,
            item: LuckType
    ) {
        val itemImage = helper.getView<ImageView>(R.id.card_detail_item_image)
        // CenterCrop runs before RoundedCorners, so the 16 dp corners are cut on the already
        // cropped bitmap and stay visible; the decode size comes from override rather than from
        // the view's measured size.
        GlideArms.with(mContext).load(item.skuPicture).apply(
                RequestOptions()
                        .override(dp2px(280), dp2px(382))
                        .transform(
                                CenterCrop(),
                                RoundedCorners(dp2px(16))
                        )
        ).into(itemImage)
    }
}
