/*
 * Renders agent search results: the title and intro are parsed as HTML, the avatar is loaded by
 * Glide as a rounded square, and a follow button is styled from isFollow. Taps on that button
 * reach the adapter's child-click listener.
 */
package com.dralania.mokeng.module.home.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.AgentInfo
import com.dralania.mokeng.app.dp2px

class SearchAgentAdapter(data: List<AgentInfo>) : BaseQuickAdapter<AgentInfo, BaseViewHolder>(R.layout.search_item_agent, data) {

    override fun convert(helper: BaseViewHolder, item: AgentInfo) {
        // A null title or intro becomes empty text rather than being passed to Html.fromHtml.
        helper.setText(R.id.search_item_agent_name, Html.fromHtml(item.title ?: ""))
                .setText(R.id.search_item_agent_intro, Html.fromHtml(item.intro ?: ""))
        // The transforms run in order: the image is centre-cropped first, then its corners are
        // rounded by 4dp. The placeholder shows while loading and the error image shows if the
        // load fails.
        GlideArms.with(mContext).load(item.avatar)
                .placeholder(R.mipmap.img_default_square)
                .error(R.mipmap.img_error_square)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(helper.getView<View>(R.id.search_item_agent_avatar) as ImageView)
        // The button is made visible first because state 3 hides it, and a recycled holder would
        // otherwise keep it hidden.
        helper.setVisible(R.id.search_item_agent_focus_state, true)
        // 0 shows a blue follow prompt and 1 or 2 show a grey already-followed label. Any other
        // value keeps the button visible with whatever text and colours it already had.
        when (item.isFollow) {
            0 -> {
                helper.setText(R.id.search_item_agent_focus_state, mContext.getString(R.string.follow))
                helper.setTextColor(R.id.search_item_agent_focus_state, mContext.resources.getColor(R.color.custom_blue))
                helper.setBackgroundRes(R.id.search_item_agent_focus_state, R.drawable.shape_stroke_4f4fec_4_05)
            }
            1, 2 -> {
                helper.setText(R.id.search_item_agent_focus_state, mContext.getString(R.string.already_follow))
                helper.setTextColor(R.id.search_item_agent_focus_state, mContext.resources.getColor(R.color.custom_gray_light))
                helper.setBackgroundRes(R.id.search_item_agent_focus_state, R.drawable.shape_stroke_c5c5c5_4_05)
            }
            3 -> helper.setVisible(R.id.search_item_agent_focus_state, false)
        }
        // The listener is registered even in state 3, but a hidden view receives no taps.
        helper.addOnClickListener(R.id.search_item_agent_focus_state)
    }
}
