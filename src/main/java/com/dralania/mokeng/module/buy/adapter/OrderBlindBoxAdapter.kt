/*
 * Binds each OrderDetail.BlindBox to a product row with name, properties, quantity, a two-decimal
 * price and a cover image. Rows past the fifth position hide the content view unless isShowAll is
 * set.
 */
package com.dralania.mokeng.module.buy.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.utils.CommonUtils
import java.util.Locale

class OrderBlindBoxAdapter(data: List<OrderDetail.BlindBox>) :
    BaseQuickAdapter<OrderDetail.BlindBox, BaseViewHolder>(R.layout.common_layout_product_item, data) {

    /**
     * This flag is read only inside convert, so after toggling it the host must rebind the rows
     * (for example with notifyDataSetChanged) before visibility changes.
     */
    var isShowAll = false

    override fun convert(helper: BaseViewHolder, item: OrderDetail.BlindBox) {
        // The price uses the default locale, so 12.5 becomes ¥12.50, or ¥12,50 where a comma is
        // the decimal mark. Position 4 keeps content visible, while position 5 hides it unless
        // isShowAll is true.
        helper.setText(com.zalrevel.oqwj.R.id.product_name, item.pName)
            .setText(R.id.product_sku, item.skuProperties)
            .setText(R.id.product_count, "x" + item.buyCounts)
            .setText(
                com.zalrevel.oqwj.R.id.product_price,
                CommonUtils.changTVsize(String.format(Locale.getDefault(), "¥%.2f", item.orderMoney), false)
            )
            .setGone(com.jess.arms.R.id.content, isShowAll || helper.adapterPosition < 5)
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.product_avatar))
    }
}
