/*
 * Binds rows the same way as the other demand SKU adapter, except that showType picks the price
 * label and a shade view marks rows that cannot be wanted. A showType of 0 shows the original
 * price, and any other value shows the deposit.
 */
package com.dralania.mokeng.module.newversion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandSku
import com.dralania.mokeng.widget.SmoothCheckBox

class BuyDemandSkuAdapter(data: MutableList<BuyDemandSku>, private val showType: Int) : BaseQuickAdapter<BuyDemandSku, BaseViewHolder>(
		R.layout.buy_demand_item_sku, data) {
	override fun convert(helper: BaseViewHolder, item: BuyDemandSku) {
		// setGone shows a view when its flag is true, so the divider appears under every row but
		// the last, and the shade appears only when canWant is 0.
		helper.setText(R.id.buy_demand_item_sku_name, item.skuProperties)
				.setText(R.id.buy_demand_item_sku_price, if(showType==0) mContext.getString(R.string.origin_price)+" "+ item.price else mContext.getString(R.string.deposit)+" " + item.reservePrice)
				.setText(R.id.buy_demand_item_sku_max_price, item.maxSellPrice ?: "-")
				.setGone(R.id.item_line, (helper.adapterPosition != itemCount - 1))
				.setGone(R.id.shade,item.canWant ==0 )
		val skuCheck = helper.getView<SmoothCheckBox>(R.id.buy_demand_item_sku_check)
		skuCheck.setChecked(item.selected, item.selected || skuCheck.isChecked)
		if (itemCount == 1)
			helper.itemView.setBackgroundResource(if (item.selected) R.drawable.shape_c_000000_8_03 else R.drawable.shape_c_ffffff_8)
		else {
			// With three rows, position 0 gets the top shape, 1 the plain color and 2 the bottom
			// shape, each in its darker variant when selected.
			when (helper.adapterPosition) {
				0 -> helper.itemView.setBackgroundResource(if (item.selected) R.drawable.shape_c_000000_8_top_03 else R.drawable.shape_c_ffffff_8_top)
				itemCount - 1 -> helper.itemView.setBackgroundResource(if (item.selected) R.drawable.shape_c_000000_8_bottom_03 else R.drawable.shape_c_ffffff_8_bottom)
				else -> helper.itemView.setBackgroundResource(if (item.selected) R.color.black_alpha06 else R.color.custom_white)
			}
		}

	}
}
