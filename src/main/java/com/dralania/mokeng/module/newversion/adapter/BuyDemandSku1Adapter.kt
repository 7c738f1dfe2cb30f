/*
 * Binds each demand SKU row with its properties, deposit price and maximum sell price (a dash when
 * absent), a check box, and a background chosen by the row's place in the list. First, middle and
 * last rows get different shapes, and the divider is left off the last row. So when the item count
 * changes, the neighbouring rows must be rebound too, or the old last row keeps its bottom shape.
 */
package com.dralania.mokeng.module.newversion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandSku
import com.dralania.mokeng.widget.SmoothCheckBox

class BuyDemandSku1Adapter(data: MutableList<BuyDemandSku>) : BaseQuickAdapter<BuyDemandSku, BaseViewHolder>(
		R.layout.buy_demand_item_sku, data) {
	override fun convert(helper: BaseViewHolder, item: BuyDemandSku) {
		helper.setText(R.id.buy_demand_item_sku_name, item.skuProperties)
				.setText(R.id.buy_demand_item_sku_price, mContext.getString(R.string.deposit) + " " + item.reservePrice)
				.setText(R.id.buy_demand_item_sku_max_price, item.maxSellPrice ?: "-")
				.setGone(R.id.item_line, (helper.adapterPosition != itemCount - 1))
		val skuCheck = helper.getView<SmoothCheckBox>(R.id.buy_demand_item_sku_check)
		// The second argument is true when the item is selected or the recycled view was already
		// checked.
		skuCheck.setChecked(item.selected, item.selected || skuCheck.isChecked)
		if (itemCount == 1)
			helper.itemView.setBackgroundResource(if (item.selected) R.drawable.shape_c_000000_8_03 else R.drawable.shape_c_ffffff_8)
		else {
			when (helper.adapterPosition) {
				0 -> helper.itemView.setBackgroundResource(if (item.selected) R.drawable.shape_c_000000_8_top_03 else R.drawable.shape_c_ffffff_8_top)
				itemCount - 1 -> helper.itemView.setBackgroundResource(if (item.selected) R.drawable.shape_c_000000_8_bottom_03 else R.drawable.shape_c_ffffff_8_bottom)
				else -> helper.itemView.setBackgroundResource(if (item.selected) R.color.black_alpha06 else R.color.custom_white)
			}
		}

	}
}
