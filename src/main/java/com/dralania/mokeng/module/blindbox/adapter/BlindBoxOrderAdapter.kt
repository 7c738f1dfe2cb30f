/*
 * Fills the shared product-row layout from BlindBoxCabinet items: name, SKU, a quantity such as
 * "x3", a price and a cover image. The price is formatted with a ¥ sign and two decimals in the
 * default locale, so 9.9 becomes "¥9.90", before changTVsize processes it.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.utils.CommonUtils
import java.util.Locale

class BlindBoxOrderAdapter(data: List<BlindBoxCabinet>) :
        BaseQuickAdapter<BlindBoxCabinet, BaseViewHolder>(R.layout.common_layout_product_item, data) {

    override fun convert(helper: BaseViewHolder, item: BlindBoxCabinet) {
        // product_name and product_price resolve through com.zalrevel.oqwj.R, the rest through this
        // module's R.
        helper.setText(com.zalrevel.oqwj.R.id.product_name, item.pName)
                .setText(R.id.product_sku, item.skuProperties)
                .setText(R.id.product_count, "x${item.selectCount}")
                .setText(com.zalrevel.oqwj.R.id.product_price, CommonUtils.changTVsize( String.format(Locale.getDefault(), "¥%.2f", item.orderMoney),false))
        // The cover loads with no error placeholder, unlike the banner adapter, so a failed load
        // leaves the view without a fallback image.
        GlideArms.with(mContext)
                .load(item.coverPic)
                .into(helper.getView(R.id.product_avatar))
    }
}
