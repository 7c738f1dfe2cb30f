/*
 * Binds each Trans entry into a product_detail_item_trans row: its SKU text, a price button whose
 * label, size, colour and background depend on stock and ownership, a price-difference tag and a
 * rounded avatar. BaseQuickAdapter calls convert for each row it binds. Taps on the avatar and the
 * button go to the child-click listener that the adapter's host sets.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Trans
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class ProductTransAdapter(data: List<Trans>) : BaseQuickAdapter<Trans, BaseViewHolder>(R.layout.product_detail_item_trans, data) {
    override fun convert(helper: BaseViewHolder, item: Trans) {
        helper.setText(R.id.product_trans_item_sku, item.skuProperties)
        // The price unit shows only in the plain price case, where stock is not zero and oneself
        // is not 1.
        helper.setGone(R.id.product_trans_item_price_unit, item.availableStock != 0 && item.oneself != 1)
        // Zero stock is checked before ownership, so an entry with oneself 1 and availableStock 0
        // still reads paying, at size 14, on the grey background.
        helper.setText(R.id.product_trans_item_price, when {
            item.availableStock == 0 -> {
                mContext.getString(R.string.paying)
            }
            item.oneself == 1 -> {
                mContext.getString(R.string.edit)
            }
            else -> {
                item.nowPrice.toString().removeZero()
            }
        })
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so these sizes are in dp.
        helper.getView<TextView>(R.id.product_trans_item_price).setTextSize(1, when {
            item.availableStock == 0 -> 14f
            item.oneself == 1 -> 16f
            else -> 18f
        })
        helper.setTextColor(R.id.product_trans_item_price, mContext.resources.getColor(if (item.oneself == 1 && item.availableStock > 0) R.color.custom_black else R.color.custom_white))
        helper.setBackgroundRes(R.id.product_trans_item_button, when {
            item.availableStock == 0 -> R.drawable.shape_c_c5c5c5_12
            item.oneself == 1 -> R.drawable.shape_stroke_000000_12
            else -> R.drawable.shape_c_000000_12
        })
        // floatType 2 gives the 省¥ prefix in green. Any other value gives 涨¥ in red, and a
        // floatType of 0 hides the tag.
        helper.setText(R.id.product_trans_item_float, "${if (item.floatType == 2) "省¥" else "涨¥"}${item.floatPrice.toString().removeZero()}")
        helper.setGone(R.id.product_trans_item_float, item.floatType != 0)   //无溢价隐藏
        helper.setTextColor(R.id.product_trans_item_float, mContext.resources.getColor(  //判断是涨价/跌价的颜色
                if (item.floatType == 2) R.color.custom_green else R.color.custom_red))
        GlideArms.with(mContext)
                .load(item.userAvatar)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4.dp2px()))).into(helper.getView<ImageView>(R.id.product_trans_item_avatar))
        helper.addOnClickListener(R.id.product_trans_item_avatar, R.id.product_trans_item_button)
    }
}
