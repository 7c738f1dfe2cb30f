/*
 * Renders a two-level list of spot-stock groups and their SKUs, where each SKU row shows a price
 * and a selection checkbox. View types 1 and 2 are plain literals, so the entities must report
 * exactly these itemType values. This adapter sets no expand or collapse handling of its own: it
 * only reflects isExpanded in each group's background and plus/minus icon. The chat tap on a group
 * row is forwarded to the adapter's item-child click listener.
 */
package com.dralania.mokeng.module.newversion.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.bean.ProtoSpot
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.widget.SmoothCheckBox

class ProtoSpotAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(1, R.layout.product_activity_operate_spot_studio)
        addItemType(2, R.layout.product_activity_operate_spot_sku)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            1 -> {
                val spot = item as ProtoSpot
                helper.setText(R.id.proto_presell_item_name, spot.userName)
                helper.setGone(R.id.proto_presell_item_card_auth, spot.isAuth == 1)
                helper.setGone(R.id.proto_presell_item_card_express, spot.expressType == 0)
                // The badge container is shown whenever at least one of its two badges is visible,
                // so it never shows as an empty box.
                helper.setGone(
                    R.id.proto_presell_item_card_layout,
                    spot.isAuth == 1 || spot.expressType == 0
                )
                helper.setBackgroundRes(
                    R.id.rootView,
                    if (spot.isExpanded) R.drawable.shape_c_ffffff_8_top else R.drawable.shape_c_ffffff_8
                )
                helper.setImageResource(
                    R.id.proto_presell_item_change_image,
                    if (spot.isExpanded) R.mipmap.ic_subtract_black_little else R.mipmap.ic_add_black_little
                )
                helper.addOnClickListener(R.id.proto_presell_item_chat)
            }
            2 -> {
                val sku = item as Sku
                helper.setText(R.id.proto_spot_item_sku_name, sku.skuProperties)
                helper.setGone(R.id.proto_spot_item_sku_vip, sku.isSuperVip == 1)
                helper.setText(R.id.proto_spot_item_price, sku.price.toString().removeZero())
                helper.setGone(R.id.proto_spot_item_sku_line, !sku.last)
                // There are four background cases: the last row gets a rounded bottom and other
                // rows get a flat fill, each in a darker variant when selected.
                helper.setBackgroundRes(R.id.rootView, if (sku.last) {
                    if (sku.selected) R.drawable.shape_c_000000_8_bottom_03 else R.drawable.shape_c_ffffff_8_bottom
                } else {
                    if (sku.selected) R.color.black_alpha06 else R.color.custom_white
                })

                val spot_item_sku_check =
                    helper.getView<SmoothCheckBox>(R.id.proto_spot_item_sku_check)
                // The second argument is true for a selected SKU. Otherwise it is whatever checked
                // state the recycled view already holds.
                spot_item_sku_check.setChecked(sku.selected, if (sku.selected) true else spot_item_sku_check.isChecked)
                // The shade covers SKUs with no available stock.
                helper.setGone(R.id.shade, sku.availableStock == 0)
            }
        }
    }
}
