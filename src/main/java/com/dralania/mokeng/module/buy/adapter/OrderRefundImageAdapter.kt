/*
 * Glide loads each url into the item's ImageView at a fixed size, cropped and with rounded
 * corners.
 */
package com.dralania.mokeng.module.buy.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px

/**
 * Shows one picture for each image url of a refund voucher.
 */
class OrderRefundImageAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.order_refund_detail_item_image, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        // override sizes the decoded image to an 80dp square. CenterCrop runs before
        // RoundedCorners, so the 4dp corners are cut from the already cropped square. In the
        // reverse order, the crop would trim the rounded corners away.
        GlideArms.with(mContext)
            .load(item)
            .apply(RequestOptions().override(80.dp2px()).transform(CenterCrop(), RoundedCorners(4.dp2px())))
            .into(helper.getView<ImageView>(R.id.order_refund_detail_item_image))
    }
}
