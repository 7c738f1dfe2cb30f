/*
 * Binds BlindBoxBanner items to banner cells, marking the selected entry and the sold-out ones.
 * Each cell shows a selection indicator when the item is selected and a sold-out overlay when
 * stock is exactly zero. The image loads through Glide in full colour when stock is positive and
 * in black and white otherwise. Both paths fall back to the same error image.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxBanner
import com.dralania.mokeng.app.utils.BlackWhiteTransformation

class BlindBoxBannerAdapter(data: List<BlindBoxBanner>) :
        BaseQuickAdapter<BlindBoxBanner, BaseViewHolder>(R.layout.blindbox_banner_item, data) {
    override fun convert(helper: BaseViewHolder, item: BlindBoxBanner) {
        // In this library, setGone shows the view when the flag is true and hides it (GONE) when
        // false.
        helper.setGone(R.id.blindbox_detail_banner_item_indicator, item.isSelect)
                .setGone(R.id.blindbox_detail_banner_item_sell_out, item.stock == 0)

        // A stock of zero or below takes the greyscale branch, but the sold-out overlay shows only
        // at exactly zero.
        if(item.stock > 0){
            GlideArms.with(mContext)
                    .load(item.imgUrl)
                    .error(R.mipmap.img_error_square)
                    .into(helper.getView(R.id.blindbox_detail_banner_item_image))
        }else{
            GlideArms.with(mContext)
                    .load(item.imgUrl)
                    .error(R.mipmap.img_error_square)
                    .apply(
                           RequestOptions().transform(BlackWhiteTransformation())
                    )
                    .into(helper.getView(R.id.blindbox_detail_banner_item_image))
        }
    }
}
