/*
 * Binds transfer orders to pick rows showing the product name, SKU text, the order amount and a
 * cover image. The selection mark is always hidden, and a shade covers rows whose reserveCard is
 * 1.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.TransferInfo
import java.util.Locale

class ProtoTransAdapter(data: MutableList<TransferInfo>) :
    BaseQuickAdapter<TransferInfo, BaseViewHolder>(R.layout.transfer_pick_item, data) {
    override fun convert(helper: BaseViewHolder, item: TransferInfo) {
        // The amount uses two decimals in the device locale. For example, 12.5 becomes "¥12.50",
        // or "¥12,50" in a locale with a comma decimal separator.
        helper.setText(R.id.order_detail_product_name, item.pName)
            .setText(R.id.order_detail_product_count, item.skuProperties)
            .setText(
                R.id.order_detail_product_price,
                String.format(Locale.getDefault(), "¥%.2f", item.orderMoney)
            )
            .setGone(R.id.mall_home_product_item_select, false)
            .setGone(R.id.shade, item.reserveCard == 1)

        // No placeholder or error image is set here, unlike the other list adapters.
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.order_detail_product_pic))
    }
}
