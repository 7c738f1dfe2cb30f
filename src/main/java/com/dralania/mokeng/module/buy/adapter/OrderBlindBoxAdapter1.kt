/*
 * Binds each OrderDetail.BlindBox to a blindbox_order_item1 row with name, properties, quantity, a
 * fixed status caption from R.string.spot_goods, a two-decimal price and a cover image. The detail
 * view is hidden on rows after the first five until isShowAll is true.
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

class OrderBlindBoxAdapter1(data: List<OrderDetail.BlindBox>) :
    BaseQuickAdapter<OrderDetail.BlindBox, BaseViewHolder>(R.layout.blindbox_order_item1, data) {

    /**
     * This flag is only consulted during convert, so flip it and rebind the list to show or hide
     * detail on positions beyond 4.
     */
    var isShowAll = false

    override fun convert(helper: BaseViewHolder, item: OrderDetail.BlindBox) {
        // setGone keeps buy_item_detail visible when the condition is true. Positions 0 to 4
        // always show it, and later positions show it only with isShowAll.
        helper.setText(R.id.buy_item_product_name, item.pName)
            .setText(R.id.buy_item_product_sku, item.skuProperties)
            .setText(R.id.buy_item_product_count, "x" + item.buyCounts)
            .setText(R.id.buy_item_order_status, R.string.spot_goods)
            .setText(
                R.id.buy_item_product_money,
                CommonUtils.changTVsize(String.format(Locale.getDefault(), "¥%.2f", item.orderMoney), false)
            )
            .setGone(R.id.buy_item_detail, isShowAll || helper.adapterPosition < 5)
        // The !! makes a missing buy_item_pic view fail here with an exception instead of handing
        // null to Glide.
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.buy_item_pic)!!)
    }
}
