/*
 * Binds each BlindBoxCabinet to a moli_deliver_item_product row showing its name, SKU properties,
 * order amount and a cover image with loading and failure fallbacks.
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
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.dp2px
import java.util.Locale

class DeliverProductAdapter(data: MutableList<BlindBoxCabinet>) :
        BaseQuickAdapter<BlindBoxCabinet, BaseViewHolder>(R.layout.moli_deliver_item_product, data) {
    override fun convert(
            helper: BaseViewHolder,
            item: BlindBoxCabinet
    ) {
        helper.setText(R.id.proto_order_name, item.getpName())
        helper.setText(R.id.proto_order_sku_properties, item.skuProperties)
        // Prints a ¥ sign and two decimals in the device locale, so 12.5 becomes ¥12.50, or ¥12,50
        // where the locale uses a decimal comma.
        helper.setText(R.id.proto_order_price, String.format(Locale.getDefault(), "\u00a5%.2f", item.orderMoney))
        val imageView = helper.getView<ImageView>(R.id.proto_order_pic)
        // img_default shows while loading and img_error on failure; thumbnail(0.1f) shows a
        // tenth-size version first, and the one-argument override decodes a 99 dp square before
        // cropping and rounding.
        GlideArms.with(mContext).load(item.coverPic).placeholder(R.mipmap.img_default).error(
                R.mipmap.img_error
        ).thumbnail(0.1f).apply(
                RequestOptions().override(dp2px(99))
                        .transform(
                                CenterCrop(), RoundedCorners(dp2px(4))
                        )
        ).into(imageView)

    }
}
