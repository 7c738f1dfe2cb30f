/*
 * Binds transfer items for picking, showing the product name, purchase count, price and cover
 * image, plus a selection mark driven by isSelect.
 */
package com.dralania.mokeng.module.home.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.TransferInfo
import java.util.Locale

class TransferPickAdapter(data: MutableList<TransferInfo>) : BaseQuickAdapter<TransferInfo, BaseViewHolder>(R.layout.transfer_pick_item, data) {

    /**
     * The count line joins the count string, a full-width colon and buyCounts, so 3 appends "：3".
     * Price uses two decimals, so 12.5 shows as "¥12.50", with the separator taken from the
     * default locale. The selection mark is shown only when isSelect is true.
     */
    override fun convert(helper: BaseViewHolder, item: TransferInfo) {
        // These views use ids from com.zalrevel.oqwj.R. They must exist in transfer_pick_item or
        // the lookup fails.
        helper.setText(com.zalrevel.oqwj.R.id.order_detail_product_name, item.pName)
                .setText(com.zalrevel.oqwj.R.id.order_detail_product_count, String.format(Locale.getDefault(), mContext.getString(R.string.count) + "：%d", item.buyCounts))
                .setText(com.zalrevel.oqwj.R.id.order_detail_product_price, String.format(Locale.getDefault(), "¥%.2f", item.orderMoney))
                .setGone(R.id.mall_home_product_item_select, item.isSelect)
        // The cover loads with no placeholder, error image or transform, so the view's own scale
        // type decides how it is fitted.
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<View>(com.zalrevel.oqwj.R.id.order_detail_product_pic) as ImageView)
    }
}
