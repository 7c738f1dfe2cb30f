/*
 * Binds each reservation entry to a list row. The comma-separated SKU text becomes styled HTML,
 * and the name, price, state label, state colour and cover image are set straight from the entry.
 * Html.fromHtml passes the unknown myfont tag to HtmlTagHandler, so how the divider looks depends
 * on that handler.
 */
package com.dralania.mokeng.module.mine.adapter

import android.text.Html
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.utils.HtmlTagHandler
import java.util.Locale

class MineReserveAdapter(data: MutableList<ReserveInfo>) : BaseQuickAdapter<ReserveInfo, BaseViewHolder>(R.layout.mine_reserve_item, data) {
    override fun convert(helper: BaseViewHolder, item: ReserveInfo) {
        // For "red,L" this gives ["red","L"], and the loop builds red, then a divider, then L. An
        // empty shopSku gives one empty part and no divider.
        val split = item.shopSku.split(",").toTypedArray()
        // SKU parts joined by a grey divider, rendered through the custom "myfont" tag handler
        val s = StringBuilder()
        for (i in split.indices) {
            if (i == 0) s.append(split[0])
            else s.append("<myfont color='#C5C5C5'>  |  </myfont>").append(split[i])
        }
        val fromHtml = Html.fromHtml(s.toString(), null, HtmlTagHandler("myfont"))

        // The price is formatted with the default locale to two decimals, so 12.5 shows as ¥12.50,
        // though some locales use a comma separator. State 0 is red, 1 is green and any other
        // value is light grey.
        helper.setText(R.id.reserve_name, item.name)
                .setText(R.id.reserve_sku, fromHtml)
                .setText(R.id.reserve_price, String.format(Locale.getDefault(), "¥%.2f", item.presentPrice))
                .setText(R.id.reserve_state, item.stateText)
                .setTextColor(R.id.reserve_state, mContext.resources.getColor(when (item.state) {
                    0 -> {
                        R.color.custom_red
                    }
                    1 -> {
                        R.color.custom_green
                    }
                    else -> {
                        R.color.custom_gray_light
                    }
                }))

        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.reserve_avatar))
    }
}
