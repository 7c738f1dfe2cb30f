/*
 * Binds each LuckType to a card_deliver_item row showing its properties, SKU name, quantity, price
 * and picture, and uses isShowAll to decide whether rows past the fifth show their content.
 */
package com.dralania.mokeng.module.blindbox.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.utils.CommonUtils
import java.util.Locale

class CardDeliverAdapter(data: MutableList<LuckType>) :
        BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.card_deliver_item, data) {
    var isShowAll: Boolean = false
    override fun convert(
            helper: BaseViewHolder,
            item: LuckType
    ) {
        with(helper) {
            setText(R.id.product_name, item.skuProperties)
            setText(R.id.product_sku, item.skuName)
            setText(R.id.product_count, "x${item.selectedCount}")
            // In this adapter library setGone shows the view when the condition is true, so with
            // isShowAll false position 4 keeps R.id.content and position 5 loses it; changing
            // isShowAll only affects rows bound afterwards.
            setGone(R.id.content, isShowAll || adapterPosition < 5)
            setText(
                R.id.product_price,
                CommonUtils.changTVsize(String.format(Locale.getDefault(), "\u00a5%.2f", item.price), false)
            )
            val imageView = getView<ImageView>(R.id.product_avatar)
            GlideArms.with(mContext).load(item.skuPicture).into(imageView)
        }

    }
}
