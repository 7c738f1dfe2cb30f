/*
 * Binds "today's new" items to a card with a price, a name, one status line and a rounded square
 * image. The status line shows at most one of three messages, chosen in priority order, and each
 * branch sets visibility, text and colour so a recycled card keeps nothing from its earlier item.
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
import com.dralania.mokeng.app.data.entity.TangramHorizontalSquare
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class ProtoTodayNewAdapter(data: MutableList<TangramHorizontalSquare>) :
    BaseQuickAdapter<TangramHorizontalSquare, BaseViewHolder>(
        R.layout.proto_today_new_item,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: TangramHorizontalSquare) {
        // The price gets a "¥" prefix after removeZero formats it.
        helper.setText(R.id.proto_today_new_item_price, "¥" + item.price.removeZero())
        helper.setText(R.id.proto_today_new_item_name, item.name)
        // A non-empty remark takes priority and is shown in red. Otherwise, state 3 shows the
        // reserved text in green. Any other state shows the like count in grey, and only when
        // collNum is above 0.
        if (!item.remark.isNullOrEmpty()) {
            helper.setGone(R.id.proto_today_new_item_state, true)
            helper.setText(R.id.proto_today_new_item_state, item.remark)
            helper.setTextColor(
                R.id.proto_today_new_item_state,
                mContext.resources.getColor(R.color.custom_red)
            )
        } else {
            if (item.state == 3) {
                helper.setGone(R.id.proto_today_new_item_state, true)
                helper.setText(R.id.proto_today_new_item_state, mContext.getString(R.string.reserved))
                helper.setTextColor(
                    R.id.proto_today_new_item_state,
                    mContext.resources.getColor(R.color.custom_green)
                )
            } else {
                helper.setGone(R.id.proto_today_new_item_state, item.collNum > 0)
                helper.setText(
                    R.id.proto_today_new_item_state,
                    mContext.getString(R.string.like_people, item.collNum)
                )
                helper.setTextColor(
                    R.id.proto_today_new_item_state,
                    mContext.resources.getColor(R.color.custom_gray_light)
                )
            }
        }

        // The image is sized to 100 dp square, centre-cropped and then rounded. Cropping comes
        // first, so the 4 dp corners are cut from the final cropped bitmap.
        GlideArms.with(mContext)
            .load(item.avatar)
            .placeholder(R.mipmap.img_default)
            .error(R.mipmap.img_error)
            .thumbnail(0.1f)
            .apply(
                RequestOptions()
                    .override(dp2px(100))
                    .transform(CenterCrop(), RoundedCorners(dp2px(4)))
            )
            .into(helper.getView<ImageView>(R.id.proto_today_new_item_image))
    }
}
