/*
 * Binds each CardBuy into a row listing a user's offer: name, price, avatar and an action button.
 * The button's label and style depend on whether the row's userId matches the userId given to the
 * constructor. Clicks on the avatar and the button go to the adapter's child click listener.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.CardBuy
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class CardBuyAdapter(data: MutableList<CardBuy>, private val userId: String?) : BaseQuickAdapter<CardBuy, BaseViewHolder>(R.layout.card_detail_item_buy, data) {

    override fun convert(helper: BaseViewHolder, item: CardBuy) {
        // A row matching userId gets the "编辑" label with an outlined background and custom_black
        // text. Any other row gets "出售" with a filled background and white text. Kotlin == on
        // nullable strings treats two nulls as equal, so a null userId matches rows whose userId
        // is also null.
        helper.setText(R.id.card_detail_item_buy_name, item.userName)
                .setText(R.id.card_detail_item_buy_price, "¥${removeZero(item.price)}")
                .setText(R.id.card_detail_item_buy_btn, if (userId == item.userId) "编辑" else "出售")
                .setBackgroundRes(R.id.card_detail_item_buy_btn, if (userId == item.userId) R.drawable.shape_stroke_000000_12 else R.drawable.shape_c_000000_12)
                .setTextColor(R.id.card_detail_item_buy_btn, mContext.resources.getColor(if (userId == item.userId) R.color.custom_black else R.color.white))
                .addOnClickListener(R.id.card_detail_item_buy_image, R.id.card_detail_item_buy_btn)
        // The avatar is loaded at 36dp, centre-cropped and then rounded by 4dp.
        GlideArms.with(mContext).load(item.userAvatar)
                .apply(RequestOptions().override(dp2px(36)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(helper.getView(R.id.card_detail_item_buy_image))
    }

}
