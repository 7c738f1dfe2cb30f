/*
 * Fills each reply row of a BaseQuickAdapter list. On every bind it checks the signed-in user kept
 * in the app component's extras to decide which rows get a delete control. Clicks on the
 * registered child views reach whatever item-child listener the owner sets.
 */
package com.dralania.mokeng.module.reply.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.UserInfo

/**
 * One row per reply: avatar, name, praise, content, video cover, reply count, and delete for the
 * user's own replies. The row's clickable parts go to the item-child listener.
 */
class ReplyAdapter(data: MutableList<Reply>) : BaseQuickAdapter<Reply, BaseViewHolder>(R.layout.product_detail_item_reply, data) {

    override fun convert(helper: BaseViewHolder, item: Reply) {
        // Read again on each bind, so a change of user shows once rows rebind. With no cached
        // entry, no row shows delete.
        val userInfo = ArmsUtils.obtainAppComponentFromContext(mContext).extras()[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?
        helper.setText(R.id.reply_detail_item_name, item.userName)
                .setText(R.id.reply_detail_item_content, item.content)
                .setText(R.id.reply_detail_item_praise_count, if (item.praiseNum > 0) "${item.praiseNum}" else "")
                .setText(R.id.product_detail_item_reply_count, "${mContext.getString(R.string.reply)} ${item.replyNum}")
                .setGone(R.id.reply_detail_item_video, !item.videoUrl.isNullOrEmpty())
                .setGone(R.id.reply_detail_item_delete, userInfo != null && userInfo.id == item.userId)
                .addOnClickListener(R.id.reply_detail_item_avatar, R.id.reply_detail_item_name, R.id.reply_detail_item_praise_layout,
                        R.id.reply_detail_item_video, R.id.product_detail_item_reply_count, R.id.reply_detail_item_delete)
        GlideArms.with(mContext).load(item.userAvatar)
                .placeholder(R.mipmap.ic_default_avatar)
                .circleCrop()
                .into(helper.getView<ImageView>(R.id.reply_detail_item_avatar))
    }
}
