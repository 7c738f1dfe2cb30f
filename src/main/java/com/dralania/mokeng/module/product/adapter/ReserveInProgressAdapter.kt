/*
 * Binds each ReserveInfo row of an in-progress reservation list into its item layout: three text
 * fields, a cancel button, and a cover image loaded through GlideArms.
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
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.dp2px

class ReserveInProgressAdapter(data: MutableList<ReserveInfo>) :
    BaseQuickAdapter<ReserveInfo, BaseViewHolder>(R.layout.mine_reserve_item_in_progress, data) {
    override fun convert(helper: BaseViewHolder, item: ReserveInfo) {
        // rankNum and luckRate go straight into setText. The cancel click is only registered here,
        // so the hosting screen must set an item-child-click listener to react to it.
        helper.setText(R.id.reserve_ip_item_name, item.name)
            .setText(R.id.reserve_ip_item_ranking_num, item.rankNum)
            .setText(R.id.reserve_ip_item_probability_num, item.luckRate)
            .addOnClickListener(R.id.reserve_ip_item_cancel)


        // override sets both width and height to 100dp. Then transform applies a center crop first
        // and 4dp rounded corners second, so the corners are cut on the already-cropped square.
        GlideArms.with(mContext).load(item.coverPic)
            .apply(
                RequestOptions().centerCrop()
                    .override(dp2px(100))
                    .transform(CenterCrop(), RoundedCorners(dp2px(4)))
            )
            .into(helper.getView<ImageView>(R.id.reserve_ip_item_pic))

    }
}
