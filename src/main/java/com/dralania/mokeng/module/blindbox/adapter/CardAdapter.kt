/*
 * Binds each LuckType into a card tile with two modes set by showAction. In action mode it shows
 * available stock, a −/count/+ stepper and always the colour picture. Otherwise it shows the sale
 * count and the colour picture only for owned cards. Clicks on the image and the stepper buttons
 * go to the adapter's child click listener, so the owner updates selectedCount and rebinds the
 * item.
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
import com.dralania.mokeng.app.utils.AnimUtils

class CardAdapter(data: MutableList<LuckType>, private val showAction: Boolean = false) : BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.bounty_item_card1, data) {

    override fun convert(helper: BaseViewHolder, item: LuckType) {
        helper.setText(R.id.card_item_no, item.skuName)
                .setText(R.id.card_item_name, item.skuProperties)
                .setText(R.id.card_item_king, "${if (showAction) item.availableStock else item.saleNum}")
                .setText(R.id.card_item_count, "${item.selectedCount}")
                .setGone(R.id.card_item_king, if (showAction) item.availableStock > 0 else item.saleNum > 0)
                .setGone(R.id.card_item_subtract, showAction)
                .setGone(R.id.card_item_count, showAction)
                .setGone(R.id.card_item_add, showAction)
        // The expiry text shows only when overTimeStr is non-empty.
        helper.setGone(R.id.card_item_time, !item.overTimeStr.isNullOrEmpty())
                .setText(R.id.card_item_time, item.overTimeStr)
                .addOnClickListener(R.id.card_item_image, R.id.card_item_subtract, R.id.card_item_add)
        AnimUtils.zoom(helper.getView<ImageView>(R.id.card_item_add))
        AnimUtils.zoom(helper.getView<ImageView>(R.id.card_item_subtract))
        // In action mode the colour picture is always used. Otherwise only isGet equal to 1 gets
        // colour, and any other value gets grey.
        GlideArms.with(mContext).load(if (showAction || item.isGet == 1) item.skuPicture else item.skuPictureGrey)
                .apply(RequestOptions().override(dp2px(76), dp2px(104)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(helper.getView(R.id.card_item_image))
    }

}
