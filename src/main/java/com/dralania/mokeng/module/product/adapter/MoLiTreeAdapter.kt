/*
 * Binds one LuckInfo row in the tree list. It reuses the recomment view ids for cover, name and
 * price, shows remark as a tag whose background depends on childType, and prices by diamondPrice
 * instead of presentPrice.
 */
package com.dralania.mokeng.module.product.adapter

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

class MoLiTreeAdapter(data: List<LuckInfo>) : BaseQuickAdapter<LuckInfo, BaseViewHolder>(R.layout.moli_tree_item, data) {

    override fun convert(helper: BaseViewHolder, item: LuckInfo) {

        GlideArms.with(mContext).load(item.coverPic)
            .apply(RequestOptions().override(102.dp2px() ).transform(CenterCrop(), RoundedCorners(8.dp2px())))
            .into(helper.getView(R.id.moli_recomment_image))
        helper.setText(R.id.moli_recomment_name, item.name)


        // childType 1 picks tag_pt_3 and childType 2 picks tag_pt_5. Any other value, including 0,
        // falls back to tag_pt_10.
        helper.setText(R.id.tree_item_progress, item.remark)
            .setBackgroundRes(
                R.id.tree_item_progress, when (item.childType) {
                    1 -> R.drawable.tag_pt_3
                    2 -> R.drawable.tag_pt_5
                    else -> R.drawable.tag_pt_10
                }
            )

        helper.setText(R.id.moli_recomment_price, item.diamondPrice.toString().removeZero())
    }
}
