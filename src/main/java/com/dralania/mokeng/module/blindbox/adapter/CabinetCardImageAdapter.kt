/*
 * Binds each LuckType into a small thumbnail for the cabinet strip, showing the colour picture
 * when the card is collected and the grey one otherwise.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.dp2px

class CabinetCardImageAdapter(data: List<LuckType>) : BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.blindbox_item_card_image, data) {

    override fun convert(helper: BaseViewHolder, item: LuckType) {
        // Only isGet equal to 1 counts as collected. Any other value loads skuPictureGrey.
        GlideArms.with(mContext).load(if (item.isGet == 1) item.skuPicture else item.skuPictureGrey)
                .apply(RequestOptions().override(dp2px(52), dp2px(70)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(helper.getView(R.id.image))
    }
}
