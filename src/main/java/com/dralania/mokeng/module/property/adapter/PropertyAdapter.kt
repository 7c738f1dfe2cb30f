/*
 * Shows one product-property row per PropertyInfo in a list, filling each row's views inside
 * convert. The adapter calls convert for every row it binds. Each call sets the name, SKU text and
 * price, shows or hides the two activation-code views by state, and loads the SKU picture into a
 * rounded thumbnail.
 */
package com.dralania.mokeng.module.property.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.PropertyInfo
import com.dralania.mokeng.app.utils.CommonUtils
import java.util.Locale

//商品属性激活码适配器
class PropertyAdapter(data: List<PropertyInfo>) :
    BaseQuickAdapter<PropertyInfo, BaseViewHolder>(R.layout.property_item, data) {
    /**
     * Depends only on the given item, so a recycled row is fully rebound and keeps no values from
     * its last item.
     */
    override fun convert(helper: BaseViewHolder, item: PropertyInfo) {
        // The no-activation-code view's visibility is tied to state 1 and the code view's to
        // states 2 or 3, so any other state gives false to both calls.
        helper
            .setText(R.id.property_item_name, item.pName)
            .setText(R.id.property_item_sku, item.skuProperties)
            .setText(
                R.id.property_item_price,
                CommonUtils.changTVsize(
                    String.format(
                        Locale.getDefault(),
                        "%.2f",
                        item.price
                    ), false
                )
            )
            .setGone(R.id.property_item_no_activation_code, item.state == 1)
            .setText(R.id.property_item_activation_code, item.hideVipCode)
            .setGone(
                R.id.property_item_activation_code,
                item.state == 2 || item.state == 3
            )
            .also {
                // The image is decoded at 80dp, center-cropped to fill that square, and then given
                // 4dp corners; the corners come after the crop, so they fall on the final square.
                GlideArms.with(mContext)
                    .load(item.skuPicture)
                    .apply(
                        RequestOptions()
                            .override(80.dp2px())
                            .transform(
                                CenterCrop(),
                                RoundedCorners(
                                    (4.dp2px())
                                )
                            )
                    )
                    .into(it.getView<ImageView>(R.id.property_item_pic))
            }
    }

}
