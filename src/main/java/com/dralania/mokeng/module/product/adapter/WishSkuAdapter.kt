/*
 * Binds each LuckType SKU card. Each card has a 176dp image with a center crop and 8dp rounded
 * corners, a properties text, and two badges whose visibility comes from isKing and selected.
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
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.dp2px

class WishSkuAdapter(data: MutableList<LuckType>) :
    BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.wish_item_sku, data) {
    override fun convert(helper: BaseViewHolder, item: LuckType) {
        GlideArms.with(mContext).load(item.skuPicture)
            .apply(
                RequestOptions()
                    .override(dp2px(176))
                    .transform(CenterCrop(), RoundedCorners(dp2px(8)))
            )
            .into(helper.getView<ImageView>(R.id.wish_item_image))

        // setGone shows the view when its flag is true and collapses it otherwise. So the king
        // badge appears only when isKing equals 1, and the selected mark appears only when
        // selected is true.
        helper.setGone(R.id.wish_item_king, item.isKing == 1)
            .setText(R.id.wish_item_text, item.skuProperties)
            .setGone(R.id.wish_item_selected, item.selected)

    }
}
