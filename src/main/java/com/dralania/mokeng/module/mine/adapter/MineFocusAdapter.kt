/*
 * Binds followed users to rows with an avatar inside a decoration image, name, intro, an optional
 * role badge and a follow-state button. convert fills the fixed parts, then updateState sets the
 * button's text, selection and visibility from isFollow. Button taps go to the adapter's item
 * child click listener.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.FocusInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.frame

class MineFocusAdapter(data: MutableList<FocusInfo>) : BaseQuickAdapter<FocusInfo, BaseViewHolder>(R.layout.mine_item_focus, data) {

    override fun convert(helper: BaseViewHolder, item: FocusInfo) {
        // frame receives the decoration view and the avatar view before any image is loaded into
        // them.
        frame(
            helper.getView(R.id.interaction_vip),
            helper.getView(R.id.focus_item_avatar)
        )
        helper.setText(R.id.focus_item_name, item.nickName)
            .setText(R.id.focus_item_intro, item.intro)
            .setGone(R.id.focus_item_role, item.role != 0)
        GlideArms.with(mContext).load(item.avatarFrame).into(helper.getView<ImageView>(R.id.interaction_vip))

        // Rows showing a role badge cap the name at dp2px(170) instead of dp2px(200).
        helper.getView<TextView>(R.id.focus_item_name).maxWidth = dp2px(if (item.role != 0) 170 else 200)

        // The default avatar shows while the image loads and again if the load fails.
        GlideArms.with(mContext).load(item.avatar).placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar).apply(
            RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(4))))
            .into(helper.getView<ImageView>(R.id.focus_item_avatar))
        // The badge image is loaded only when the badge is visible. Role 2 gets the studio icon
        // and any other nonzero role gets the agent icon.
        if (item.role != 0) {
            // 角色：2 工作室
            GlideArms.with(mContext).load(if (item.role == 2) R.mipmap.ic_studio else R.mipmap.ic_agent)
                .into(helper.getView<ImageView>(R.id.focus_item_role))
        }
        updateState(helper, item.isFollow)

        helper.addOnClickListener(R.id.focus_item_state)
    }

    /**
     * States 0, 1 and 2 show the button with the follow, followed and mutual texts, and it is
     * selected only for 1 and 2. State 3 makes it INVISIBLE, so it keeps its space but can't be
     * seen or tapped.
     */
    private fun updateState(helper: BaseViewHolder, state: Int) {
        when (state) {
            0 -> {
                helper.setText(R.id.focus_item_state, mContext.getString(R.string.follow))
                helper.getView<TextView>(R.id.focus_item_state).isSelected = false
                helper.setVisible(R.id.focus_item_state, true)
            }

            1 -> {
                helper.setText(R.id.focus_item_state, mContext.getString(R.string.already_follow))
                helper.getView<TextView>(R.id.focus_item_state).isSelected = true
                helper.setVisible(R.id.focus_item_state, true)
            }

            2 -> {
                helper.setText(R.id.focus_item_state, mContext.getString(R.string.mutual_follow))
                helper.getView<TextView>(R.id.focus_item_state).isSelected = true
                helper.setVisible(R.id.focus_item_state, true)
            }

            3 -> {
                helper.setVisible(R.id.focus_item_state, false)
            }
        }
    }

}
