/*
 * Binds draw records to cards showing targetName as a type label, the SKU properties and a rounded
 * cover image. The background of the type label changes with the record's child type.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.RechargeRecord
import com.dralania.mokeng.app.dp2px

class LuckyRecordAdapter(data: MutableList<RechargeRecord>) : BaseQuickAdapter<RechargeRecord, BaseViewHolder>(R.layout.moli_item_record, data) {

    override fun convert(helper: BaseViewHolder, item: RechargeRecord) {
        helper.setText(R.id.blindbox_item_type, item.targetName)
            .setText(R.id.blindbox_item_name, item.skuProperties)
            .setBackgroundRes(R.id.blindbox_item_type,
                when (item.childType) {
                    4, 5-> R.drawable.shape_c_ffcef_15_1
                    10 -> R.drawable.shape_c_eb80f7_15_1
                    11 -> R.drawable.shape_c_88d4bc_15_1
                    else -> R.drawable.shape_c_e99c7b_15_1
                }
            )


        // override(dp2px(98)) sets a square target size for decoding. CenterCrop and then a
        // dp2px(8) corner radius are applied to that size.
        GlideArms.with(mContext).load(item.coverPic).apply(
            RequestOptions().override(dp2px(98))
                .transform(CenterCrop(), RoundedCorners(dp2px(8)))
        )
            .into(helper.getView<ImageView>(R.id.blindbox_item_image))
    }

}
