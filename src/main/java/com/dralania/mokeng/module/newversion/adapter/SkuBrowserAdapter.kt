/*
 * Binds lucky-draw SKU entries to browser cards with name, remark, optional specification and
 * price lines, and a large rounded image. Each optional line has its text built first and is then
 * hidden when its source field is null or empty.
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
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.dp2px

class SkuBrowserAdapter(data: MutableList<LuckType>) :
    BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.sku_browser_item, data) {
    override fun convert(helper: BaseViewHolder, item: LuckType) {
        helper.setText(R.id.sku_browser_item_name, item.skuProperties)
        helper.setText(R.id.sku_browser_item_time, item.remark)
        // The text is built even when skuLabel is missing, but the next call hides the line in
        // that case.
        helper.setText(
            R.id.sku_browser_item_specification,
            "${mContext.getString(R.string.specification)}：${item.skuLabel}"
        )
        helper.setGone(R.id.sku_browser_item_specification, !item.skuLabel.isNullOrEmpty())
        // marketPrice is shown as given, with a full-width colon before it and a "元" suffix after
        // it.
        helper.setText(
            R.id.sku_browser_item_price,
            "${mContext.getString(R.string.proposed_price)}：${item.marketPrice}元"
        )
        helper.setGone(R.id.sku_browser_item_price, !item.marketPrice.isNullOrEmpty())

        // The image is sized to 335 dp square, centre-cropped and then given 32 dp rounded
        // corners.
        GlideArms.with(mContext)
            .load(item.skuPicture)
            .apply(
                RequestOptions()
                    .override(dp2px(335))
                    .transform(CenterCrop(), RoundedCorners(dp2px(32)))
            )
            .into(helper.getView<ImageView>(R.id.sku_browser_item_image))
    }
}
