/*
 * Binds one related-product tile: the draw rate shown as received, a price line, and an 80dp cover
 * image that is centre-cropped and given 12dp rounded corners.
 */
package com.dralania.mokeng.module.lucky

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.ProductDetail1

class RelationAdapter(data: MutableList<ProductDetail1.ProductRelation>) :
    BaseQuickAdapter<ProductDetail1.ProductRelation, BaseViewHolder>(
        R.layout.lucky_item_relation,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: ProductDetail1.ProductRelation) {
        // drawRate goes into the view unchanged, with no formatting or suffix added here.
        helper.setText(R.id.rate, item.drawRate)
        // The price is wrapped in a yuan sign and the "/次" suffix, so a price of 9.9 reads as
        // "¥9.9/次".
        helper.setText(R.id.price, "¥${item.price}/次")
        // CenterCrop runs before RoundedCorners, so the corners are cut on the already cropped
        // 80dp image.
        GlideArms.with(mContext)
            .load(item.proPicture)
            .apply(
                RequestOptions()
                    .override(dp2px(80))
                    .transform(CenterCrop(), RoundedCorners(dp2px(12)))
            )
            .into(helper.getView<ImageView>(R.id.image))
    }
}
