/*
 * Binds second-hand listings: current price, SKU text, a sold-out marker driven by availableStock,
 * and a cover image.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class ProductSecondHandAdapter(data: List<SecondHand>):BaseQuickAdapter<SecondHand,BaseViewHolder>(R.layout.product_detail_item_secondhand,data){
    override fun convert(helper: BaseViewHolder, item: SecondHand) {
        // nowPrice is converted to a string before removeZero. The sold-out flag is true only at
        // exactly zero stock, so a negative stock value gives false.
        helper.setText(R.id.product_secondhand_item_price,item.nowPrice.toString().removeZero())
            .setText(R.id.product_secondhand_item_sku,item.skuProperties)
            .setGone(R.id.product_secondhand_item_sellout,item.availableStock == 0)

        // The cover is sized to 157dp, center-cropped, then rounded at 8dp, in that order.
        GlideArms.with(mContext)
            .load(item.coverPic)
            .apply(RequestOptions()
                .override(dp2px(157))
                .transform(CenterCrop(), RoundedCorners(dp2px(8)))
            )
            .into(helper.getView<ImageView>(R.id.product_secondhand_item_pic))

    }
}
