/*
 * Binds each second-hand listing to a recommendation card with a price, SKU text, a
 * stock-dependent badge and a cover image. The shared layout's name field is always hidden.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.removeZero

class ProtoSecondHandAdapter(data: MutableList<SecondHand>) :
    BaseQuickAdapter<SecondHand, BaseViewHolder>(R.layout.product_detail_item_recommend, data) {
    override fun convert(helper: BaseViewHolder, item: SecondHand) {
        helper.setText(R.id.product_recommend_item_price, item.price.toString().removeZero())
        helper.setText(R.id.product_recommend_item_coll, item.skuProperties)
        helper.setGone(R.id.product_recommend_item_name, false)
        // The deposit badge needs both the isMokengHouse flag and stock above zero. Stock of 0
        // shows the sold-out mark instead, and negative stock shows neither.
        helper.setGone(
            R.id.product_recommend_item_deposit,
            item.isMokengHouse == 1 && item.availableStock > 0
        )
        helper.setGone(R.id.product_recommend_item_sellout, item.availableStock == 0)

        // thumbnail(0.1f) first shows a copy at one tenth of the size while the full image loads.
        GlideArms.with(mContext)
            .load(item.coverPic)
            .placeholder(R.mipmap.img_default)
            .error(R.mipmap.img_error)
            .thumbnail(0.1f)
            .into(helper.getView<ImageView>(R.id.product_recommend_item_pic))
    }
}
