/*
 * Gives a RecyclerView an endless, looping list of cover images: the item count is reported as
 * Int.MAX_VALUE and positions wrap back onto data with a modulo. Each row loads item.coverPic with
 * Glide, center-cropped at 260dp, and registers the image for child click events.
 */
package com.dralania.mokeng.module.lucky

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.dp2px

class HomeCenterAdapter(data: MutableList<LuckInfo>) :
        BaseQuickAdapter<LuckInfo, BaseViewHolder>(R.layout.item_home_center, data) {

    override fun convert(helper: BaseViewHolder, item: LuckInfo) {

        GlideArms.with(mContext)
                .load(item.coverPic)
                .override(dp2px(260))
                .centerCrop()
                .into(helper.getView<ImageView>(R.id.image))

        helper.addOnClickListener(R.id.image)
    }

    override fun getItem(position: Int): LuckInfo {
        // Position 7 with 3 items gives data[1]; data must not be empty, or the modulo divides by
        // zero.
        val newPosition = position % data.size
        return data[newPosition]
    }

    override fun getItemViewType(position: Int): Int {
        // The divisor is forced to at least 1, so this modulo never divides by zero even with no
        // data or headers.
        return super.getItemViewType(position % (data.size + headerLayoutCount).let { if (it <= 0) 1 else it })
    }

    //无限循环
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

}
