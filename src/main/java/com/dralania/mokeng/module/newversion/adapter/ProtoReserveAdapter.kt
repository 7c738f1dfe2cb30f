/*
 * Renders a two-level list of reservation groups, where each group row can expand to show its SKU
 * rows and each SKU row shows that SKU's own reservation status. The init block ties view types 1
 * and 2 to their layouts, and the base adapter calls convert for each row with the matching type.
 * Tapping a group row folds up any other open group before opening the tapped one, so at most one
 * group is open at a time. Rounded backgrounds make an open group and its SKUs read as one card:
 * the group row gets the rounded top and the last SKU gets the rounded bottom.
 */
package com.dralania.mokeng.module.newversion.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.bean.ProtoReserve
import com.dralania.mokeng.app.data.entity.newversion.Sku

class ProtoReserveAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Each constant must match the itemType that the entity reports, because the base adapter
     * picks the layout by that value. No layout is registered for TYPE_TIME here.
     */
    companion object {
        const val TYPE_STUDIO = 1
        const val TYPE_SKU = 2
        const val TYPE_TIME = 3
    }

    init {
        addItemType(TYPE_STUDIO, R.layout.product_activity_operate_reserve_studio)
        addItemType(TYPE_SKU, R.layout.product_activity_operate_reserve_sku)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            TYPE_STUDIO -> {
                val reserveInfo = item as ProtoReserve
                helper.setText(R.id.proto_reserve_item_name, reserveInfo.userName)
                // The group's state chooses the hint text: 5 means specifications can still be
                // chosen, 0 means expired, and any other value shows the ended text with a "· "
                // prefix.
                helper.setText(
                    R.id.proto_reserve_item_tips, when (reserveInfo.state) {
                        5 -> mContext.getString(R.string.hot_reservation_select_reserved_specifications)
                        0 -> mContext.getString(R.string.reservation_has_expired)
                        else -> "· ${mContext.getString(R.string.presale_has_ended)}"
                    }
                )
                // The library's setGone shows the view when passed true, so the hint appears only
                // while the group is open. The shade covers every group whose state is not 5.
                helper.setGone(R.id.proto_reserve_item_tips, reserveInfo.isExpanded)
                helper.setGone(R.id.shade, reserveInfo.state != 5)
                helper.setBackgroundRes(
                    R.id.rootView,
                    if (reserveInfo.isExpanded) R.drawable.shape_c_ffffff_8_top else R.drawable.shape_c_ffffff_8
                )
                // The listener is set again on every bind so that it captures the item currently
                // in this holder, which matters because holders are recycled.
                helper.itemView.setOnClickListener {
                    val position = helper.adapterPosition
                    if (reserveInfo.isExpanded) {
                        collapse(position)
                    } else {
                        // data shrinks while collapsing, so the size is re-read on every pass
                        var index = 0
                        while (index < data.size) {
                            // Each top-level row is cast to IExpandable. A parent comes before its
                            // children, so an open group's SKU rows are removed before the loop
                            // reaches them.
                            if ((data[index] as IExpandable<*>).isExpanded) {
                                collapse(index)
                            }
                            index++
                        }
                        // The position is looked up again because collapsing earlier groups moves
                        // this row. For example, if group A at 0 was open with 3 SKUs and B was at
                        // 4, B is at 1 after collapse(0).
                        expand(data.indexOf(reserveInfo))
                    }
                }
                helper.setImageResource(
                    R.id.proto_reserve_item_change_image,
                    if (reserveInfo.isExpanded) R.mipmap.ic_subtract_black_little else R.mipmap.ic_add_black_little
                )
                // The chat tap goes to the adapter's item-child click listener instead of toggling
                // the group.
                helper.addOnClickListener(R.id.proto_reserve_item_chat)
            }
            TYPE_SKU -> {
                val sku = item as Sku
                helper.setText(R.id.proto_reserve_item_sku_name, sku.skuProperties)
                helper.setGone(R.id.proto_reserve_item_sku_vip, sku.isSuperVip == 1)

                // A reserveState of -1 hides the status badge. Every other value shows it,
                // including unlisted values, which get empty text.
                helper.setGone(R.id.proto_reserve_item_sku_state, sku.reserveState != -1)

                helper.setText(
                    R.id.proto_reserve_item_sku_state, when (sku.reserveState) {
                        1 -> mContext.getString(R.string.reserved_successfully)
                        2 -> mContext.getString(R.string.used)
                        3 -> mContext.getString(R.string.expired_unused)
                        4 -> mContext.getString(R.string.not_win_the_lottery)
                        0 -> mContext.getString(R.string.applying)
                        else -> ""
                    }
                )
                // States 0 and 1 each get their own badge background and white text, and all other
                // states share one background and the grey text.
                helper.setBackgroundRes(
                    R.id.proto_reserve_item_sku_state, when (sku.reserveState) {
                        0 -> R.drawable.shape_c_1bc088_2
                        1 -> R.drawable.shape_c_0d84fe_2
                        else -> R.drawable.shape_c_eeeeee_2
                    }
                )
                helper.setTextColor(
                    R.id.proto_reserve_item_sku_state,
                    mContext.resources.getColor(
                        if (sku.reserveState == 0 || sku.reserveState == 1) R.color.custom_white else R.color.custom_gray_light
                    )
                )

                // The divider is hidden on the last SKU. That row also takes the rounded-bottom
                // shape that closes the card opened by its group row.
                helper.setGone(R.id.shade, sku.state != 5)
                helper.setGone(R.id.proto_reserve_item_sku_line, !sku.last)
                helper.setBackgroundRes(
                    R.id.rootView,
                    if (sku.last) R.drawable.shape_c_ffffff_8_bottom else R.color.custom_white
                )
            }
        }
    }
}
