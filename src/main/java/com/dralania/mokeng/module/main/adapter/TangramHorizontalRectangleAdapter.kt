/*
 * Binds TangramHorizontalRectangle entries into horizontal cards showing a title, the author's
 * name and avatar, and a cover image. Each bind starts two separate Glide loads, one for each
 * ImageView.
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
import com.dralania.mokeng.app.data.entity.TangramHorizontalRectangle
import com.dralania.mokeng.app.dp2px

class TangramHorizontalRectangleAdapter(data: MutableList<TangramHorizontalRectangle>) : BaseQuickAdapter<TangramHorizontalRectangle, BaseViewHolder>(R.layout.tangram_horizontal_rectangle_item, data) {
    override fun convert(helper: BaseViewHolder, item: TangramHorizontalRectangle) {
        // setText returns the holder, so the title call chains onto it.
        helper.setText(R.id.tangram_rectangle_user_name, item.userName)
                .setText(R.id.tangram_rectangle_text, item.title)
        GlideArms.with(mContext)
                .load(item.coverPic)
                .override(222.dp2px(), 125.dp2px())
                .into(helper.getView<ImageView>(R.id.tangram_rectangle_image))
        // The avatar is a 28-dp2px square. Transforms apply in the order given, so it is cropped
        // first and the 4-dp2px corners are rounded on the cropped edges.
        GlideArms.with(mContext)
                .load(item.userAvatar)
                .apply(RequestOptions().override(28.dp2px()).transform(CenterCrop(), RoundedCorners(4.dp2px())))
                .into(helper.getView<ImageView>(R.id.tangram_rectangle_user_avatar))
    }
}
