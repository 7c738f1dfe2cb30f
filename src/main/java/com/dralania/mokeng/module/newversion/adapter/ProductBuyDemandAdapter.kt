/*
 * Renders buy-demand rows, where canSell == 2 puts a row into an edit state. In that state the
 * price text becomes the edit string at 16dip, black, on an outlined button, and the price unit is
 * hidden. Otherwise the row shows the price through removeZero at 18dip, white, on a filled
 * button. floatType controls a separate price-change badge. The avatar and the button report child
 * clicks to the adapter's listener.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class ProductBuyDemandAdapter(data: List<BuyDemandDetail>):BaseQuickAdapter<BuyDemandDetail,BaseViewHolder>(R.layout.product_detail_item_trans,data){

    override fun convert(helper: BaseViewHolder, item: BuyDemandDetail) {

        // The same canSell == 2 test drives unit visibility, text, size, colour and background
        // below, so change every branch together.
        helper.setText(R.id.product_trans_item_sku,item.skuProperties)
            .setGone(R.id.product_trans_item_price_unit,item.canSell != 2)
            .setText(com.zalrevel.oqwj.R.id.product_trans_item_price,
                if(item.canSell == 2)
                    mContext.getString(R.string.edit)
                else
                    item.price.removeZero()
            )

        // The size unit is dip, not sp, so the text does not follow the system font scale.
        helper.getView<TextView>(com.zalrevel.oqwj.R.id.product_trans_item_price)
            .setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                if(item.canSell != 2)
                    18f
                else
                    16f
            )

        // floatType 2 gives the savings prefix in green, and any other value gives the rise prefix
        // in red. floatType 0 passes false to setGone for the badge. Example: floatType 1 with
        // floatPrice 3.5 shows the rise prefix followed by removeZero applied to "3.5".
        helper.setTextColor(com.zalrevel.oqwj.R.id.product_trans_item_price,
                mContext.resources.getColor(
                    if(item.canSell == 2)
                        R.color.custom_black
                    else
                        R.color.custom_white
                )
            )
            .setBackgroundRes(R.id.product_trans_item_button,
                if(item.canSell != 2)
                    R.drawable.shape_c_000000_12
                else
                    R.drawable.shape_stroke_000000_12
            )
            .setText(R.id.product_trans_item_float,
                (if(item.floatType == 2) "省¥" else "涨¥") + item.floatPrice.toString().removeZero()
            )
            .setGone(R.id.product_trans_item_float,item.floatType != 0)
            .setTextColor(R.id.product_trans_item_float,
                mContext.resources.getColor(
                    if(item.floatType == 2)
                        R.color.custom_green
                    else
                        R.color.custom_red
                )
            )

        // The avatar has no size override, only center crop and 4dp rounded corners.
        GlideArms.with(mContext)
            .load(item.userAvatar)
            .apply(RequestOptions()
                .transform(CenterCrop(), RoundedCorners(dp2px(4)))
            )
            .into(helper.getView<ImageView>(R.id.product_trans_item_avatar))

        // Click handling for these two views is left to the adapter's child-click listener.
        helper.addOnClickListener(R.id.product_trans_item_avatar,R.id.product_trans_item_button)
    }
}
