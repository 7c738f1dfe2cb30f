/*
 * Binds each LuckInfo to a feature card with name, diamond price, like count and a rounded cover,
 * plus a nested horizontal strip of avatars. The strip is rebuilt on every bind with a fresh
 * LinearLayoutManager and a fresh ItemImageAdapter. That adapter gets the item's avatars with the
 * invite icon appended, so the nested list mixes avatar entries with an Int drawable resource id
 * that Glide loads either way.
 */
package com.dralania.mokeng.module.mine.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation

class DiamondFeatureAdapter(data: MutableList<LuckInfo>) : BaseQuickAdapter<LuckInfo, BaseViewHolder>(R.layout.diamond_item_feature, data) {

    override fun convert(helper: BaseViewHolder, item: LuckInfo) {
        with(helper) {
            with(item) {
                setText(R.id.tree_item_name, name)
                setText(R.id.tree_item_price, "${removeZero(diamondPrice.toString())}")
                        .setText(R.id.tree_item_like, "${collNum}人喜欢")
                GlideArms.with(mContext)
                        .load(coverPic)
                        .apply(
                                RequestOptions()
                                        .override(dp2px(106))
                                        .transform(CenterCrop(), RoundedCorners(dp2px(8)))
                        )
                        .into(getView<ImageView>(R.id.tree_item_image))
                val view = getView<RecyclerView>(R.id.tree_item_recycler)
                view.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                val list:MutableList<Any> = mutableListOf<Any>()
                // A null avatarList yields a strip holding only the invite icon.
                item.avatarList?.let {
                    list.addAll(it)
                }
                // trailing "invite" icon after the avatars
                list.add(R.mipmap.ic_invite_fri)
                view.adapter = ItemImageAdapter(list)
            }
        }
    }

    class ItemImageAdapter(data: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_image_adapter, data) {
        override fun convert(helper: BaseViewHolder, item: Any) {
            // The first entry has its margins cleared so the strip starts with no leading gap.
            if (helper.layoutPosition == 0) {
                setMargins(helper.itemView, 0, 0, 0, 0)
            }
            GlideArms
                    .with(mContext)
                    .load(item)
                    .apply(
                            RequestOptions()
                                    .override(dp2px(57))
                                    .transform(
                                            CropCircleTransformation(mContext)
                                    )
                    )
                    .into(helper.getView<ImageView>(R.id.header))
        }

        /**
         * Sets margins only when the view's layout params support them, then requests a layout so
         * they take effect; otherwise it does nothing.
         */
        fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
            if (v.layoutParams is ViewGroup.MarginLayoutParams) {
                (v.layoutParams as ViewGroup.MarginLayoutParams).setMargins(l, t, r, b)
                v.requestLayout()
            }
        }

    }
}
