/*
 * Binds each TangramHorizontalViewpager item into a ranked row. Each row shows the name, studio
 * name, rank number and a formatted price, plus two Glide images: the cover and the studio avatar.
 * Each convert call sets every view again, so a recycled row never keeps text or images from its
 * previous item.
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
import com.dralania.mokeng.app.data.entity.TangramHorizontalViewpager
import com.dralania.mokeng.app.utils.CommonUtils
import java.util.Locale

class TangramHorizontalViewpagerAdapter(data: MutableList<TangramHorizontalViewpager>) :
    BaseQuickAdapter<TangramHorizontalViewpager, BaseViewHolder>(R.layout.tangram_horizontal_viewpager_item, data) {

    override fun convert(helper: BaseViewHolder, item: TangramHorizontalViewpager) {
        // Formats presentPrice to two decimals in the device locale. For example, 12.5 becomes
        // "12.50", or "12,50" where the decimal separator is a comma. The formatted string, not
        // the number, is handed to changTVsize together with false.
        val price = String.format(Locale.getDefault(), "%.2f", item.presentPrice)
        helper.setText(R.id.tangram_viewpager_text, item.name)
            .setText(R.id.tangram_viewpager_user_name, item.studioName)
            .setText(R.id.tangram_viewpager_ranking, item.sort.toString())
            .setText(R.id.tangram_viewpager_price, CommonUtils.changTVsize(price, false))

        // The cover is decoded at dp2px(64). CenterCrop is applied before RoundedCorners with
        // dp2px(8), so the rounding lands on the cropped image.
        GlideArms.with(mContext)
            .load(item.coverPic)
            .apply(RequestOptions()
                .centerCrop()
                .override(com.dralania.mokeng.app.dp2px(64))
                .transform(CenterCrop(), RoundedCorners(com.dralania.mokeng.app.dp2px(8))))
            .into(helper.getView<ImageView>(R.id.tangram_viewpager_image))

        // The avatar uses the same chain as the cover, with a smaller size of dp2px(16) and a
        // corner radius of dp2px(4).
        GlideArms.with(mContext)
            .load(item.studioAvatar)
            .apply(RequestOptions()
                .centerCrop()
                .override(com.dralania.mokeng.app.dp2px(16))
                .transform(CenterCrop(), RoundedCorners(com.dralania.mokeng.app.dp2px(4))))
            .into(helper.getView<ImageView>(R.id.tangram_viewpager_user_avatar))
    }

}
