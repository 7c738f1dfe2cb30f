/*
 * Binds browsed-item entries to cards with a price, name, like count and a cover image that Glide
 * crops and rounds. Taps on the like view go to the adapter's child-click listener.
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
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import com.dralania.mokeng.app.utils.CommonUtils

class WantAdapter(data: MutableList<HistoryBrowse>) : BaseQuickAdapter<HistoryBrowse, BaseViewHolder>(R.layout.mine_item_want, data) {

    override fun convert(helper: BaseViewHolder, item: HistoryBrowse) {
        // The like view shows only when type is not 2. Its text fills the like_people string with
        // collNum.
        helper.setText(R.id.history_item_price, CommonUtils.changTVsize(item.presentPrice))
                .setGone(R.id.history_item_like, item.type != 2)
                .setText(R.id.history_item_like, mContext.getString(R.string.like_people, item.collNum))
                .setText(R.id.history_item_name, item.name)
                .addOnClickListener(R.id.history_item_like)

        // CenterCrop runs before RoundedCorners, so the 4dp radius, converted to pixels, rounds
        // the corners of the cropped image.
        GlideArms.with(mContext).load(item.coverPic)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4.dp2px())))
                .into(helper.getView<ImageView>(R.id.history_item_avatar))
    }
}
