/*
 * Fills one card per SubjectRelation with its name, a yuan price, a like count and a rounded
 * square image. It also sets the card's width from how many rows the adapter holds, so a single
 * card is wider than cards that share the strip.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.newversion.SubjectRelation

class SubjectProtoInfoAdapter(data : List<SubjectRelation>) :
    BaseQuickAdapter<SubjectRelation, BaseViewHolder>(R.layout.subject_proto_info_item, data){

    override fun convert(helper: BaseViewHolder, item: SubjectRelation) {

        // The price goes through removeZero before the yuan sign is added, and the like count is
        // placed into the like_people_point string resource.
        helper.setText(R.id.subject_proto_info_item_name,item.name)
            .setText(R.id.subject_proto_info_item_price,  "¥${item.price.removeZero()}")
            .setText(R.id.subject_proto_info_item_like, mContext.getString(R.string.like_people_point, item.collNum))

        // Loads at 52dp, then center-crops and rounds the corners by 8dp; the crop runs before the
        // rounding, so the corners are cut from the cropped square.
        val options = RequestOptions()
            .override(52.dp2px())
            .transform(CenterCrop(), RoundedCorners(8.dp2px()))
        GlideArms.with(mContext)
            .load(item.avatar)
            .apply(options)
            .into(helper.getView<ImageView>(R.id.subject_proto_info_item_image))

        helper.itemView.apply {
            val lp = layoutParams
            // With exactly one row the card gets 343dp; with two or more each gets 312dp, so the
            // next card peeks into view in the horizontal strip.
            lp.width = if (itemCount == 1){
                343.dp2px()
            }else{
                312.dp2px()
            }
            // The params are assigned back so the view requests a new layout; changing the width
            // field alone would not apply it.
            layoutParams = lp
        }

    }

}
