/*
 * Binds BlindBoxCongratulation results with an icon flag, a rounded 106 dp cover image and a
 * remark label whose background is chosen by childType.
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
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.dp2px

class BountyResultAdapter(data: MutableList<BlindBoxCongratulation>) :
    BaseQuickAdapter<BlindBoxCongratulation, BaseViewHolder>(R.layout.bounty_item_result, data) {
    override fun convert(helper: BaseViewHolder, item: BlindBoxCongratulation) {
        // setVisible uses INVISIBLE rather than GONE, so the icon keeps its space when isKing is
        // anything but 1.
        helper.setVisible(R.id.blindbox_item_icon, item.isKing == 1)
        // The cover is decoded at 106 dp, center-cropped, then rounded by 8 dp, so the rounding
        // follows the cropped edges.
        GlideArms.with(mContext).load(item.coverPic)
            .apply(RequestOptions().override(106.dp2px()).transform(
                CenterCrop(),
                RoundedCorners(8.dp2px())
            ))
            .into(helper.getView<ImageView>(R.id.bounty_sku_item_avatar))
        // childType 4 and 5 share one background shape and 10 and 11 each have their own. Every
        // other value, including unexpected ones, falls back to the default shape.
        helper.setText(R.id.bounty_sku_item_level, item.remark)
            .setBackgroundRes(
                R.id.bounty_sku_item_level, when (item.childType) {
                    4, 5 -> R.drawable.shape_c_ffcef_15_1
                    10 -> R.drawable.shape_c_eb80f7_15_1
                    11 -> R.drawable.shape_c_88d4bc_15_1
                    else -> R.drawable.shape_c_e99c7b_15_1
                }
            )
    }
}
