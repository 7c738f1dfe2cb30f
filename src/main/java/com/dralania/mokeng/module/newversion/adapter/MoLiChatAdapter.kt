/*
 * Renders SocketInfo chat rows in four view types, with the layout chosen by each item's type: 0
 * and 3 share the message layout, 1 shows a prize card and 4 shows an alliance notice. convert
 * first fills the views for the item's type. For every type except 4 it then sets up the avatar
 * pair. Whether a row is the user's own message depends on comparing item.userId with
 * userInfo?.id, so set userInfo before binding. Clicks and long clicks are only registered as
 * child views here, and the listeners attached to the adapter receive them.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.socket.SocketInfo
import com.dralania.mokeng.app.socket.SocketInfoMoLi

class MoLiChatAdapter(data: List<SocketInfo>):BaseMultiItemQuickAdapter<SocketInfo, BaseViewHolder>(data) {

    /**
     * Current user, compared against each item's userId. While it is null, userInfo?.id is null,
     * so only items whose userId is also null count as own messages.
     */
    var userInfo: UserInfo? = null

    /**
     * Maps item type to layout resource; types 0 and 3 both inflate the plain message layout.
     */
    init {
        addItemType(0, R.layout.moli_chat_item_message)
        addItemType(1, R.layout.moli_chat_item_prize)
        addItemType(3, R.layout.moli_chat_item_message)
        addItemType(4, R.layout.moli_chat_item_alliance)
    }

    override fun convert(helper: BaseViewHolder, item: SocketInfo) {
        // Alliance rows are filled only from customMessage. The logo's flag follows whether
        // unionAvatar is non-empty, and the button's flag follows whether jumpType is set.
        if(helper.itemViewType == 4){
            helper.setText(R.id.moli_chat_item_alliance_text,item.customMessage.content)
                .setGone(R.id.moli_chat_item_alliance_logo,!item.customMessage.unionAvatar.isNullOrEmpty())
                .setGone(R.id.moli_chat_item_alliance_btn, item.customMessage.jumpType != null)
                .addOnClickListener(R.id.moli_chat_item_alliance_btn)

            // Loads the union avatar into the logo view at a 24dp override size.
            GlideArms.with(mContext)
                .load(item.customMessage.unionAvatar)
                .override(dp2px(24))
                .into(helper.getView<ImageView>(R.id.moli_chat_item_alliance_logo))
            // alliance items have no avatars
            return
        }else{
            when(helper.itemViewType){
                0,3->{
                    // Own messages write text into message2 and other users' messages into
                    // message1. The two setGone calls always get opposite flags, so only one
                    // bubble per row gets text and a long-click listener.
                    if(item.userId == userInfo?.id){
                        helper.setGone(R.id.moli_chat_item_message1,false)
                            .setGone(R.id.moli_chat_item_message2,true)
                            .setText(R.id.moli_chat_item_message2,item.message)
                            .addOnLongClickListener(R.id.moli_chat_item_message2)
                    }else{
                        helper.setGone(R.id.moli_chat_item_message2,false)
                            .setGone(R.id.moli_chat_item_message1,true)
                            .setText(R.id.moli_chat_item_message1,item.message)
                            .addOnLongClickListener(R.id.moli_chat_item_message1)
                    }
                }
                1->{
                    // Prize card: childType picks the label colour (10 purple, 11 blue, 4 or 5
                    // gold, anything else white). Values 4 and 5 also switch the card border
                    // drawable. customMessage.type == 1 drives both the action view's flag and the
                    // follow background.
                    helper.setText(R.id.moli_chat_item_win_name,item.customMessage.userName + "抽到 ")
                        .setText(R.id.moli_chat_item_win_type,item.customMessage.targetName + "赏")

                        .setText(R.id.moli_chat_item_win_product,item.customMessage.skuProperties)

                        .setTextColor(R.id.moli_chat_item_win_type,mContext.resources.getColor(
                            when (item.customMessage.childType) {
                                10 -> R.color.moli_color_purple
                                11 -> R.color.moli_color_blue
                                4, 5 -> R.color.moli_color_gold
                                else -> R.color.white
                            }
                        ))
                        .setText(R.id.moli_chat_item_product_name,item.customMessage.pName)
                        .setText(R.id.moli_chat_item_product_price,"¥${item.customMessage.orderMoney.removeZero()}")

                        .setBackgroundRes(R.id.moli_chat_item_message,
                            if(item.customMessage.childType == 4 || item.customMessage.childType == 5)
                                R.drawable.shape_c_14ffffff_16_stroke1
                            else
                                R.drawable.shape_c_14ffffff_16_stroke
                        )

                        .setGone(R.id.moli_chat_item_product_action,item.customMessage.type == 1)
                        .setBackgroundRes(R.id.moli_chat_item_product_follow,
                            if(item.customMessage.type == 1)
                                R.drawable.shape_c_ffb700_16_3
                            else
                                R.drawable.shape_c_ffb700_16_2
                        )
                        .addOnClickListener(R.id.moli_chat_item_product_action,R.id.moli_chat_item_message)

                    // The cover is sized to 61dp, center-cropped, then rounded at 8dp; Glide
                    // applies the transforms in that order.
                    GlideArms.with(mContext)
                        .load(item.customMessage.coverPic)
                        .apply(RequestOptions()
                            .override(dp2px(61))
                            .transform(CenterCrop(), RoundedCorners(dp2px(8)))
                        )
                        .into(helper.getView<ImageView>(R.id.moli_chat_item_product_pic))
                }
            }
        }

        // Reached by types 0, 1 and 3. avatar1 and avatar2 get opposite flags from the same userId
        // test used for the bubbles, and both report child clicks.
        helper.addOnClickListener(R.id.moli_chat_item_avatar1,R.id.moli_chat_item_avatar2)
            .setGone(R.id.moli_chat_item_avatar1,!(item.userId == userInfo?.id))
            .setGone(R.id.moli_chat_item_avatar2,item.userId == userInfo?.id)

        // Both branches load the same avatar at 40dp with 4dp corners. They differ only in the
        // target view, so the image lands in the avatar whose flag matches the sender side.
        if(item.userId == userInfo?.id){
            GlideArms.with(mContext)
                .load(item.avatar)
                .apply(
                    RequestOptions()
                        .override(dp2px(40))
                        .transform(CenterCrop(), RoundedCorners(dp2px(4)))
                )
                .into(helper.getView<ImageView>(R.id.moli_chat_item_avatar2))
        }else{
            GlideArms.with(mContext)
                .load(item.avatar)
                .apply(
                    RequestOptions()
                        .override(dp2px(40))
                        .transform(CenterCrop(), RoundedCorners(dp2px(4)))
                )
                .into(helper.getView<ImageView>(R.id.moli_chat_item_avatar1))
        }
    }
}
