/*
 * Binds HotSell rows into a ranked list: the price, the name, a count and its unit label, and a
 * rounded thumbnail. Both the count and the unit are chosen by type1. While loading, Glide shows a
 * default image, and if the load fails it shows an error image.
 */
package com.dralania.mokeng.module.main.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.HotSell
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class ProtoRankAdapter(data: MutableList<HotSell>) : BaseQuickAdapter<HotSell, BaseViewHolder>(R.layout.proto_rank_item, data) {
    override fun convert(helper: BaseViewHolder, item: HotSell) {
        helper.setText(R.id.proto_rank_item_price, "¥" + item.price.removeZero())
        helper.setText(R.id.proto_rank_item_name, item.name)
        // type1 picks the counter: 1 shows the heat index, 2 shows reservations, and any other
        // value shows orders. The unit label below uses the same switch, so the number and its
        // label always match.
        helper.setText(R.id.proto_rank_item_sell, when (item.type1) {
            1 -> item.heatIndex.toString()
            2 -> item.reserveNum.toString()
            else -> item.orderNum.toString()
        })
        helper.setText(R.id.proto_rank_item_sell_unit, when (item.type1) {
            1 -> mContext.getString(R.string.popular)
            2 -> mContext.getString(R.string.reserve)
            else -> mContext.getString(R.string.deal)
        })
        // In this adapter library, setGone with true makes the view visible. Both count views are
        // therefore always shown, and a recycled row never stays hidden.
        helper.setGone(R.id.proto_rank_item_sell,true)
        helper.setGone(R.id.proto_rank_item_sell_unit,true)
        // The one-argument override requests a 100-dp2px square, which is center-cropped before
        // 4-dp2px corners are rounded.
        GlideArms.with(mContext).load(item.avatar).placeholder(R.mipmap.img_default).error(R.mipmap.img_error).thumbnail(0.1f).apply(RequestOptions().override(100.dp2px()).transform(CenterCrop(), RoundedCorners(4.dp2px()))).into(helper.getView<ImageView>(R.id.proto_rank_item_image))
    }
}
