/*
 * Binds LuckType SKU cards with their properties, an available/total stock count, a rounded 106 dp
 * picture and a badge image chosen by sort.
 */
package com.dralania.mokeng.module.product.adapter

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

class BountySku1Adapter(data: MutableList<LuckType>) :
    BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.bounty_item_sku1, data) {
    override fun convert(helper: BaseViewHolder, item: LuckType) {
        // The stock text shows available over total, so 2 left of 12 reads "2/12".
        helper.setText(R.id.bounty_sku_item_name, item.skuProperties)
            .setText(R.id.bounty_sku_item_king, "${item.availableStock}/${item.availableStockAll}")
        // The picture is decoded at 106 dp, center-cropped, then rounded by 8 dp, so the rounding
        // follows the crop.
        GlideArms.with(mContext).load(item.skuPicture)
            .apply(RequestOptions().override(106.dp2px()).transform(
                CenterCrop(),
                RoundedCorners(8.dp2px())
            ))
            .into(helper.getView<ImageView>(R.id.bounty_sku_item_avatar))
        // Tier badge picked by the item's sort value
        GlideArms.with(mContext).load(
            mContext.resources.getDrawable(
                when (item.sort) {
                    // Only sort values 1 to 5 and 10 to 21 have their own badge, while 0, 6 to 9,
                    // 22 and above, and negative values all fall through to yfs_m. The drawable is
                    // fetched from resources first and handed to Glide, with no size override or
                    // transform applied.
                    1 -> R.mipmap.yfs_first
                    2 -> R.mipmap.yfs_last
                    3 -> R.mipmap.yfs_zuizhong
                    4 -> R.mipmap.word_sp
                    5 -> R.mipmap.word_s
                    10 -> R.mipmap.word_a
                    11 -> R.mipmap.yfs_b
                    12 -> R.mipmap.yfs_c
                    13 -> R.mipmap.yfs_d
                    14 -> R.mipmap.yfs_e
                    15 -> R.mipmap.yfs_f
                    16 -> R.mipmap.yfs_g
                    17 -> R.mipmap.yfs_h
                    18 -> R.mipmap.yfs_i
                    19 -> R.mipmap.yfs_j
                    20 -> R.mipmap.yfs_k
                    21 -> R.mipmap.yfs_l
                    else -> R.mipmap.yfs_m
                }
            )
        ).into(helper.getView<ImageView>(R.id.bounty_sku_item_level))
    }

}
