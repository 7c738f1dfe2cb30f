/*
 * Binds each LuckInfo into a luck_item row: the price, a remaining/total stock line, a rounded,
 * center-cropped cover loaded through Glide, and a progress bar filled by the share of stock still
 * left. The adapter keeps no state of its own; BaseQuickAdapter calls convert for each row it
 * binds, so every row is built only from its own item.
 */
package com.dralania.mokeng.module.main.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.widget.strapprogress.BootstrapProgressBar

class LuckAdapter(data: MutableList<LuckInfo>) : BaseQuickAdapter<LuckInfo, BaseViewHolder>(R.layout.luck_item, data) {
    override fun convert(helper: BaseViewHolder, item: LuckInfo) {
        helper.setText(R.id.luck_item_price, item.presentPrice.toString().removeZero())
        // The label is the "left" string, a full-width colon, then totalStock/totalStockAll, for
        // example 30/120.
        helper.setText(R.id.luck_item_stock, mContext.getString(R.string.left) + "：" + item.totalStock + "/" + item.totalStockAll)
        GlideArms.with(mContext).load(item.coverPic)
                .apply(RequestOptions().override(357.dp2px(),153.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px())))
                .into(helper.getView<ImageView>(R.id.luck_item_pic))
        // This is an integer percent that guards against a zero total. For example, 30 of 120
        // gives 30*100/120 = 25, and a total of 0 gives 0 instead of throwing on division by zero.
        helper.getView<BootstrapProgressBar>(R.id.luck_item_progress).setProgress(if (item.totalStockAll==0) 0 else item.totalStock*100/item.totalStockAll)
    }
}
