/*
 * Binds each backpack PropInfo to a home row with intro, count and an image loaded through
 * GlideArms, and registers the use button as a child click for the host screen to handle.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.PropInfo

class BackpackHomeAdapter(data: MutableList<PropInfo>)
    : BaseQuickAdapter<PropInfo, BaseViewHolder>(R.layout.backpack_item_home, data) {

    override fun convert(helper: BaseViewHolder, item: PropInfo) {
        with(helper) {
            with(item) {
                setText(R.id.backpack_item_home_name, intro)
                // num is turned into a String because setText given an Int would treat it as a
                // string resource id.
                setText(R.id.backpack_item_home_count, num.toString())
                addOnClickListener(R.id.backpack_item_home_use)
                GlideArms
                        .with(mContext)
                        .load(img)
                        .into(getView<ImageView>(R.id.backpack_item_home_pic))
            }
        }
    }
}
