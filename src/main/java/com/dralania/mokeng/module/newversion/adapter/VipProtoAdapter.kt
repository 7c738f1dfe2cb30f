/*
 * Binds one grid cell per ProtoInfo for the VIP center, setting its name, a price text built by
 * CommonUtils.changTVsize, and a center-cropped image with 8dp rounded corners loaded at 98dp.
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
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.utils.CommonUtils

class VipProtoAdapter(data : List<ProtoInfo>) :
    BaseQuickAdapter<ProtoInfo,BaseViewHolder>(R.layout.vip_center_item_proto,data){
    override fun convert(helper: BaseViewHolder, item: ProtoInfo) {

        // The price is not formatted here; whatever CommonUtils.changTVsize returns is what the
        // view shows.
        helper.setText(R.id.vip_center_hotsell_text, item.name)
            .setText(R.id.vip_center_hotsell_price, CommonUtils.changTVsize(item.price))

        // The override fixes the decode size at 98dp whatever the ImageView's size; the crop runs
        // before the rounding.
        val options = RequestOptions()
            .override(98.dp2px())
            .transform(CenterCrop(), RoundedCorners(8.dp2px()))
        GlideArms.with(mContext)
            .load(item.avatar)
            .apply(options)
            .into(helper.getView<ImageView>(R.id.vip_center_hotsell_image))
    }
}
