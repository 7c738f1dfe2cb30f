/*
 * Binds one reservation row: name, a SKU line built from the comma-separated shopSku, a
 * two-decimal price and the cover image.
 */
package com.dralania.mokeng.module.product.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.utils.HtmlTagHandler
import java.util.Locale

class ReserveAdapter(data: List<ReserveInfo>) : BaseQuickAdapter<ReserveInfo, BaseViewHolder>(R.layout.mall_reserve_item, data) {

    override fun convert(helper: BaseViewHolder, item: ReserveInfo) {
        // Joins the parts with a grey separator written in a custom myfont tag, which
        // HtmlTagHandler handles during parsing. For example, "红,L" becomes "红<myfont
        // color='#C5C5C5'>  |  </myfont>L". A single part gets no separator.
        val skuArray = item.shopSku.split(",")
        var sku = ""
        for (i in skuArray.indices) {
            if (i == 0)
                sku += skuArray[i]
            else
                sku += "<myfont color='#C5C5C5'>  |  </myfont>" + skuArray[i]
        }
        val span = Html.fromHtml(sku, null, HtmlTagHandler("myfont"))

        helper.setText(R.id.reserve_name, item.name)
            .setText(R.id.reserve_sku, span)
            .setText(R.id.reserve_price, String.format(Locale.getDefault(), "¥%.2f", item.presentPrice))
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<View>(R.id.reserve_avatar) as ImageView)
    }
}
