/*
 * Binds a grouped record list in which TYPE_TITLE rows show a group name and TYPE_CONTENT rows
 * show a user's record with a level label, a color and a round avatar. The base adapter reads each
 * entity's itemType to choose the layout registered in init, and convert branches on the same
 * type. The list must be built so that each entity's itemType matches its class.
 */
package com.dralania.mokeng.module.product.adapter

import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.TreeRecord
import com.dralania.mokeng.app.data.entity.TreeRecord1
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation

class BountyRightAdapter2(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_CONTENT = 2
    }

    /**
     * The type constants tie these two layouts to the branches in convert, so any new type needs
     * both a registration here and a branch there.
     */
    init {
        addItemType(TYPE_TITLE, R.layout.tree_item_record)
        addItemType(TYPE_CONTENT, R.layout.tree_item_record_child)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            TYPE_TITLE -> {
                // The cast assumes every TYPE_TITLE item is a TreeRecord, and any other class
                // throws ClassCastException here.
                item as TreeRecord
                helper.setText(R.id.mine_switch_name, item.name)
            }
            TYPE_CONTENT -> {
                // TYPE_CONTENT items must likewise be TreeRecord1, or the cast throws.
                item as TreeRecord1
                helper.setText(R.id.mine_switch_name, item.userName)
                    .setText(R.id.mine_switch_content, item.skuProperties)
                    .setText(
                        R.id.mine_switch_level, when (item.childType) {
                            // childType 4 gives SP, 5 gives S, 10 gives A, 11 gives B and any
                            // other value gives C, each with the 赏 suffix. The color below groups
                            // 4 and 5 together as gold.
                            4 -> "SP赏"
                            5 -> "S赏"
                            10 -> "A赏"
                            11 -> "B赏"
                            else -> "C赏"
                        }
                    )
                    .setTextColor(
                        R.id.mine_switch_level, when (item.childType) {
                            4, 5 -> mContext.resources.getColor(R.color.moli_color_gold)
                            10 -> mContext.resources.getColor(R.color.moli_color_purple)
                            11 -> mContext.resources.getColor(R.color.moli_color_blue)
                            else -> mContext.resources.getColor(R.color.white)
                        }
                    )
                GlideArms.with(mContext).load(item.userAvatar)
                    .apply(RequestOptions().override(40.dp2px())
                        .transform(CropCircleTransformation(mContext)))
                    .into(helper.getView<ImageView>(R.id.mine_switch_image))
            }
        }
    }
}
