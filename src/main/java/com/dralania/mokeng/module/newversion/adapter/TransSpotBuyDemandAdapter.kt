/*
 * Binds one buy-demand row per BuyDemandDetail. It sets the price, the remaining days, an action
 * button and a price-change label from the item's flags, and loads the user's avatar. Clicks on
 * the avatar and the button are registered for the adapter's child-click listener, so the screen
 * using this adapter decides what they do.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail

class TransSpotBuyDemandAdapter (data : List<BuyDemandDetail> ) :
    BaseQuickAdapter<BuyDemandDetail , BaseViewHolder>(R.layout.proto_buy_demand_item,data) {

    override fun convert(helper: BaseViewHolder, item: BuyDemandDetail) {
        // canSell == 2 gives the "编辑" label on the stroked background; any other value, not only
        // 1, gives "出售" on the white background.
        helper.setText(R.id.product_trans_item_price, item.price.removeZero()) //价格
            .setText(
                R.id.product_trans_item_button,
                if (item.canSell == 2) "编辑" else "出售"
            ) //是否可以编辑
            .setText(R.id.product_trans_item_limit_day, "剩余${item.dayLimit}天")
            .setBackgroundRes(
                R.id.product_trans_item_button,
                if (item.canSell == 2) R.drawable.shape_stroke_000000_12 else R.drawable.shape_c_ffffff_12
            ) //按钮颜色, 传1是可以白色，传2代表编辑
            .setText(
                R.id.product_trans_item_float,
                "${if(item.floatType == 2) "省¥" else "涨¥"}${item.floatPrice.removeZero()}"
            )
            .setGone(R.id.product_trans_item_float, item.floatType != 0)
            .setTextColor(
                R.id.product_trans_item_float,
                mContext.resources.getColor(if(item.floatType == 2) R.color.custom_green else R.color.custom_red)
            )

        // Avatar is center-cropped, then given 4dp rounded corners.
        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(4.dp2px()))
        GlideArms.with(mContext)
            .load(item.userAvatar)
            .apply(options)
            .into(helper.getView<ImageView>(R.id.product_trans_item_avatar))

        // Registers both views for child clicks on every bind; the handler tells them apart by
        // view id.
        helper.addOnClickListener(
            R.id.product_trans_item_avatar,
            R.id.product_trans_item_button
        )

    }
}
