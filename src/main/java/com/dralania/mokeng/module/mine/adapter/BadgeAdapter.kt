/*
 * Binds each badge's name and image, drawing badges not yet reached in grayscale.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BadgeInfo
import com.dralania.mokeng.app.utils.GrayscaleTransformation

class BadgeAdapter(data:MutableList<BadgeInfo>):BaseQuickAdapter<BadgeInfo,BaseViewHolder>(R.layout.mine_badge_item,data){
    override fun convert(helper: BaseViewHolder, item: BadgeInfo) {
        helper.setText(R.id.equity_text,item.name)
        // Only isReach == 1 counts as reached; any other value, including 0, gets a
        // GrayscaleTransformation. Both branches load into the same ImageView, so a recycled row
        // is always reloaded with the style of its current badge.
        if(item.isReach == 1){
            Glide.with(mContext)
                .load(item.imgUrl)
                .into(helper.getView<ImageView>(R.id.equity_image))
        }else{
            Glide.with(mContext)
                .load(item.imgUrl)
                .apply(RequestOptions().transform(GrayscaleTransformation(mContext)))
                .into(helper.getView<ImageView>(R.id.equity_image))
        }
    }

}
