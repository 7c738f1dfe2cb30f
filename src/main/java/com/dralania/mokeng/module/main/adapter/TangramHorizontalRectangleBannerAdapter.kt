/*
 * Binds each BannerInfo into a horizontal banner cell holding one image, loaded from imgUrl by
 * Glide with a fixed 312 by 118 dp2px override; the adapter sets no text and no click listeners.
 */
package com.dralania.mokeng.module.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.dp2px

class TangramHorizontalRectangleBannerAdapter(data: MutableList<BannerInfo>) : BaseQuickAdapter<BannerInfo, BaseViewHolder>(R.layout.tangram_horizontal_rectangle_banner_item, data) {
    override fun convert(helper: BaseViewHolder, item: BannerInfo) {
        GlideArms.with(mContext)
                .load(item.imgUrl)
                .override(312.dp2px(),118.dp2px())
                .into(helper.getView<ImageView>(R.id.tangram_rectangle_image))
    }
}
