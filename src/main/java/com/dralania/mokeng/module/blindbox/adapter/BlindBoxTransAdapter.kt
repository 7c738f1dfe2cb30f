/*
 * Binds each BlindBoxCabinet into a selectable blind-box tile for a transfer list. It hides the
 * price area, shows a checkbox, and tints the type tag by childType. The checkbox icon and the
 * root's selected state both come from item.isSelect on every bind, so a toggle shows only after
 * that item is rebound. The cover image is loaded through GlideArms.
 */
package com.dralania.mokeng.module.blindbox.adapter

import android.view.View
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.dp2px

class BlindBoxTransAdapter(data: MutableList<BlindBoxCabinet>) : BaseQuickAdapter<BlindBoxCabinet, BaseViewHolder>(R.layout.blindbox_item, data) {

    override fun convert(helper: BaseViewHolder, item: BlindBoxCabinet) {
        // BaseViewHolder.setGone takes a visible flag: false hides the price layout (GONE) and
        // true shows the checkbox.
        helper.setGone(R.id.blindbox_item_price_layout, false)
                .setGone(R.id.blindbox_item_checkbox, true)
                .setText(R.id.blindbox_item_type, item.targetName)
                .setText(R.id.blindbox_item_name, item.skuProperties)
                .setBackgroundRes(R.id.blindbox_item_type, when (item.childType) {
                    4, 5 -> R.drawable.shape_c_ffcef_15_1
                    10 -> R.drawable.shape_c_eb80f7_15_1
                    11 -> R.drawable.shape_c_88d4bc_15_1
                    else -> R.drawable.shape_c_e99c7b_15_1
                })
                .setImageResource(R.id.blindbox_item_checkbox,
                        if (item.isSelect) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor)
        // The root view's selected state mirrors isSelect, in step with the checkbox icon above,
        // so any state-based background on the root follows the same flag.
        helper.getView<View>(R.id.blindbox_item_root).isSelected = item.isSelect
        // The cover is requested at 98dp square, centre-cropped first and then rounded by 8dp, so
        // the corners are cut from the cropped frame.
        GlideArms.with(mContext)
                .load(item.coverPic)
                .apply(RequestOptions()
                        .override(dp2px(98))
                        .transform(CenterCrop(), RoundedCorners(dp2px(8))))
                .into(helper.getView(R.id.blindbox_item_image))
    }
}
