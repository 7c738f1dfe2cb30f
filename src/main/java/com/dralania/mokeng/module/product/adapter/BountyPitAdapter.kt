/*
 * Binds group slots (PitInfo), where each slot's label and circular 40 dp image are chosen by its
 * state, and its root view reports clicks to the adapter.
 */
package com.dralania.mokeng.module.product.adapter

import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.PitInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation

class BountyPitAdapter(data: List<PitInfo>) :
    BaseQuickAdapter<PitInfo, BaseViewHolder>(R.layout.bounty_item_pit, data) {
    override fun convert(helper: BaseViewHolder, item: PitInfo) {
        // State 0 shows a fixed join prompt, state 2 a fixed paying notice, and any other state
        // shows the occupant's user name.
        helper.setText(R.id.bounty_pit_name, when (item.state) {
            0 -> {
                "参与拼团"
            }
            2 -> {
                "付款中"
            }
            else -> {
                item.userName
            }
        })
        // States 0 and 2 load bundled mipmap icons, and every other state loads the user's avatar.
        // All of them are cropped to a circle.
        GlideArms.with(mContext).load(when (item.state) {
            0 -> R.mipmap.ic_invite_fri
            2 -> R.mipmap.ic_add_fri_enabled
            else -> item.userAvatar
        }).apply(RequestOptions().override(40.dp2px())
            .transform(CropCircleTransformation(mContext)))
            .into(helper.getView<ImageView>(R.id.bounty_pit_image))
        // This runs on every bind, so a tap on the root reaches the adapter's item-child click
        // listener.
        helper.addOnClickListener(R.id.root)
    }
}
