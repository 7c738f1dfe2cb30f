/*
 * Binds recommended products: price through removeZero, a like count formatted with collNum, a
 * name with status tags, and a cover image. The tags are built into a fresh list on every bind and
 * handed to TagTextView2 together with the name.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.MKTab
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.widget.TagTextView2

class ProductRecommendAdapter(data: List<ProtoInfo>):BaseQuickAdapter<ProtoInfo,BaseViewHolder>(R.layout.product_detail_item_recommend,data) {
    override fun convert(helper: BaseViewHolder, item: ProtoInfo) {

        helper.setText(R.id.product_recommend_item_price,
            item.price.removeZero()
        )
        .setText(R.id.product_recommend_item_coll,mContext.getString(R.string.like_people,item.collNum))

        helper.getView<TagTextView2>(R.id.product_recommend_item_name).setContentAndTag(
                    item.name,
                    mutableListOf<MKTab>().also { list ->
                        when {
                            // A sold-out stock state replaces any state tag. Otherwise states 1,
                            // 3, 5 and 6 map to one tag each, and other states add none. Example:
                            // stockState 0, state 6, isSuperVip 1 gives [AUCTION, VIP].
                            item.stockState == 1 -> list.add(MKTab.SOLDOUT)
                            else -> when (item.state) {
                                1 -> list.add(MKTab.PRESELL)
                                3 -> list.add(MKTab.RESERVE)
                                5 -> list.add(MKTab.SPOT)
                                6 -> list.add(MKTab.AUCTION)
                            }
                        }
                        // VIP is appended after the status tag whatever the stock state.
                        if (item.isSuperVip == 1) list.add(MKTab.VIP)
                    })

        // The price prefix view's flag depends on state 6 alone, even when a sold-out tag took the
        // auction tag's place.
        helper.setGone(R.id.product_recommend_item_price_pre,item.state == 6)

        // thumbnail(0.1f) first shows a tenth-size load of the same image. The placeholder shows
        // while loading, and the error image shows on failure.
        GlideArms.with(mContext)
            .load(item.avatar)
            .placeholder(R.mipmap.img_default)
            .error(R.mipmap.img_error)
            .thumbnail(0.1f)
            .into(helper.getView<ImageView>(R.id.product_recommend_item_pic))
    }
}
