/*
 * Binds LuckType rows that have a selection marker and a fixed-size rounded thumbnail, with the
 * stock text built the same way as in BountyLeftAdapter.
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

class BountyLeftAdapter1(data: List<LuckType>, private val showStock: Boolean) :
    BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.bounty_item_left1, data) {
    override fun convert(helper: BaseViewHolder, item: LuckType) {
            // The selected marker is visible only while item.selected is true, so a change to that
            // flag shows only after the row is bound again.
            helper.setText(R.id.bounty_item_stock,item.let {
                if(showStock)
                    "${it.skuName} ${it.availableStock}/${it.availableStockAll}"
                else
                    "${it.skuName}"
            }).setGone(R.id.bounty_item_selected, item.selected)
        // The image is decoded at 58 dp square, center-cropped, then given 4 dp rounded corners.
        // Rounding after the crop keeps the corners, since cropping last would cut them off.
        GlideArms.with(mContext).load(item.skuPicture)
            .apply(RequestOptions().override(58.dp2px())
            .transform(CenterCrop(), RoundedCorners(4.dp2px())))
            .into(helper.getView<ImageView>(R.id.bounty_item_picture))
    }

}
