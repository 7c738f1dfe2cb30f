/*
 * Binds each BlindBoxCongratulation to a result card styled by childType: 4 and 5 gold, 10 purple,
 * 11 blue, others white, with types 4, 5 and 10 also getting a star and a first-bind-only animated
 * image.
 */
package com.dralania.mokeng.module.blindbox.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.widget.ShadowContainer

class CardResultAdapter(data: MutableList<BlindBoxCongratulation>) :
        BaseQuickAdapter<BlindBoxCongratulation, BaseViewHolder>(R.layout.bounty_item_card_result, data) {
    override fun convert(
            helper: BaseViewHolder,
            item: BlindBoxCongratulation
    ) {
        with(helper) {
            val name = item.skuProperties
            // skuProperties must contain a space: "A12 Rose" puts "A12" in card_item_no and "Rose"
            // in card_item_name, and input without a space makes the [1] index throw.
            setText(R.id.card_item_no, name.split(" ")[0])
            setText(R.id.card_item_name, name.split(" ")[1])
            setGone(R.id.card_item_new, item.extra.equals("1"))
            setGone(R.id.moli_result_item_star, item.childType == 4 || item.childType == 5||item.childType==10)
            // The GIF view is visible only for types 4, 5 and 10 on the item's first bind; the
            // next line marks the item so later rebinds hide it.
            setGone(
                    R.id.card_item_image_gif,
                    (item.childType == 4 || item.childType == 5 || item.childType == 10) && !item.isAnimationDone
            )
            item.isAnimationDone = true
            // Resolved once, on first use by setTextColor below; for example childType 10 gives
            // moli_color_purple for both the text and the shadow.
            val color: Int by lazy {
                mContext.resources.getColor(
                        when (item.childType) {
                            4, 5 -> R.color.moli_color_gold
                            10 -> R.color.moli_color_purple
                            11 -> R.color.moli_color_blue
                            else -> R.color.white
                        }
                )
            }

            setTextColor(R.id.card_item_no, color)
            setTextColor(R.id.card_item_name, color)

            val view = getView<ShadowContainer>(R.id.moli_result_item_shadow)
            view.setShadowColor(color)
            view.setDrawShadow(item.childType == 4 || item.childType == 5 || item.childType == 10||item.childType == 11)
            // Types 4 and 5 get mcs_gold and all others mcs_purple, which only shows for type 10
            // because the GIF view is hidden for the rest.
            setImageResource(R.id.card_item_image_gif, if(item.childType==4||item.childType==5)R.drawable.mcs_gold else R.drawable.mcs_purple)

            val itemImage = getView<ImageView>(R.id.card_item_image)
            GlideArms.with(mContext).load(item.coverPic).apply(
                    RequestOptions()
                            .override(dp2px(76), dp2px(104))
                            .transform(
                                    CenterCrop(),
                                    RoundedCorners(dp2px(8))
                            )
            ).into(itemImage)
        }

    }
}
