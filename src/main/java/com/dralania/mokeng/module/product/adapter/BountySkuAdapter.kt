/*
 * Binds each LuckType into a bounty_item_sku row. convert sets a market-price label, the SKU
 * properties, two flag icons, a rounded cover image and a colored level tag. BaseQuickAdapter
 * calls convert for every row it binds, and rows are recycled, so each view is set on every call.
 */
package com.dralania.mokeng.module.product.adapter

import android.text.TextUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class BountySkuAdapter(data: List<LuckType>) : BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.bounty_item_sku, data) {

    override fun convert(helper: BaseViewHolder, item: LuckType) {
        // setGone shows the market-price label only when marketPrice is non-empty, so its text is
        // visible only when a price exists. setVisible uses invisible rather than gone, so the
        // pre-sale mark (state 1) and the crown icon (isKing 1) keep their space when hidden.
        helper.setGone(R.id.blindbox_item_state, !TextUtils.isEmpty(item.marketPrice))
            .setText(R.id.blindbox_item_state, "市场价：¥${item.marketPrice.toString().removeZero()}")
            .setText(R.id.bounty_sku_item_name, item.skuProperties)
            .setVisible(R.id.bounty_sku_item_yushou, item.state == 1)
            .setVisible(R.id.blindbox_item_icon, item.isKing == 1)

        GlideArms.with(mContext).load(item.skuPicture)
            .apply(RequestOptions().override(106.dp2px() ).transform(CenterCrop(), RoundedCorners(8.dp2px() )))
            .into(helper.getView(R.id.bounty_sku_item_avatar))
        helper.setText(R.id.bounty_sku_item_level, item.skuName)
            .setBackgroundRes(
                R.id.bounty_sku_item_level, when (item.sort) {
                    10 -> R.drawable.shape_c_eb80f7_15_1
                    4, 5 -> R.drawable.shape_c_ffcef_15_1
                    11 -> R.drawable.shape_c_88d4bc_15_1
                    else -> R.drawable.shape_c_e99c7b_15_1
                }
            )
    }

}
