/*
 * Binds lucky-buy SKU rows as a price followed by a draw label, where the label depends on whether
 * the item is diamond-priced, its draw count and the adapter's isFree mode.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckBuyInfo
import com.dralania.mokeng.app.removeZero

class MoLiBuySkuAdapter(data: MutableList<LuckBuyInfo>, val isFree: Int) : BaseQuickAdapter<LuckBuyInfo, BaseViewHolder>(
		R.layout.moli_buy_item, data) {

	override fun convert(helper: BaseViewHolder, item: LuckBuyInfo) {
		// Among the labels, only the two free ones start with a space. For example, with isFree 1,
		// a non-diamond count-1 item whose value prints as 10 reads "¥10 免费1抽", and the span then
		// strikes "¥10".
		val str = "${if (item.diamond) "" else "¥"}${removeZero(item.value.toString())}${
		if (item.diamond) {
			if (item.count == 5)"五连不重" else "一发入魂"
		} else {
			when(isFree){
				1->if (item.count == 5) "五连不重" else " 免费1抽"
				2->if (item.count == 5) " 免费5连" else "一发入魂"
				else->if (item.count == 5) "五连不重" else "一发入魂"
			}
		}
		}"
		val content=SpannableString(str)
		// Strike through the price when a free-draw label follows it
		if (content.indexOf(" ")!=-1){
			content.setSpan(StrikethroughSpan(),0,content.indexOf(" "),Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		}
		// The icon shows only for diamond items, and five-draw rows get the blue background while
		// the others get orange.
		helper.setGone(R.id.moli_buy_icon, item.diamond).setText(R.id.moli_buy_icon_money, content)
				.setBackgroundRes(R.id.moli_buy_root, if (item.count == 5) R.drawable.button_blue_12 else R.drawable.button_orange_12)
	}

}
